package app.monitor;

import java.util.List;

import app.config.ProviderConfig;

/**
 * Supplies the full list of ProviderConfig entries.
 */
public interface Providers {
    List<ProviderConfig> getAll();
}
