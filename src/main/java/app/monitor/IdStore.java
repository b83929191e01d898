/*
 * Holds a list of long ids that can be read, replaced or cleared.
 */
package app.monitor;

import java.util.List;

public interface IdStore {
    List<Long> getIds();

    void setIds(List<Long> ids);

    void clear();
}
