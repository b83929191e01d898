package app.monitor;

import java.util.List;

import app.config.TaskInfo;

/**
 * Supplies the full list of TaskInfo entries.
 */
public interface Providers {
    List<TaskInfo> getAll();
}
