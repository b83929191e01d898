/*
 * Keeps a string value, a name, a tag and a list of LatencyTarget segments for each long id. Each
 * has its own put and get, and deleteById takes the same id.
 */
package app.monitor;

import latency.LatencyTarget;

import java.util.List;

public interface MetadataStore {
    void putValue(long id , String value);

    String getValue(long id );

    void putName(long id , String groupName);

    void deleteById(long id );

    String getName(long id );

    void putTag(long id , String tagLabel);

    String getTag(long id );

    List<LatencyTarget> getSegments(long id );

    void putSegments(long id , List<LatencyTarget> pattern);
}
