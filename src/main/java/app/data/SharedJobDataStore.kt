/*
 * Holds per-job values, names, tags and latency segments in four maps keyed by job id. Every
 * method locks the instance, and nothing is persisted. getSegments gives an empty list, not null,
 * for an unknown id. Putting a value for an existing id replaces the old one.
 */
package app.data

import app.monitor.MetadataStore
import latency.LatencyTarget

/** What the jobs of a task share while it runs (value, name, tag, segments), kept in memory per job id. */
class SharedJobDataStore : MetadataStore {
    private val values = HashMap<Long, String>()
    private val names = HashMap<Long, String>()
    private val tags = HashMap<Long, String>()
    private val segments = HashMap<Long, List<LatencyTarget>>()

    @Synchronized override fun putValue(id: Long, value: String) { values[id] = value }

    @Synchronized override fun getValue(id: Long): String? = values[id]

    @Synchronized override fun putName(id: Long, groupName: String) { names[id] = groupName }

    @Synchronized override fun getName(id: Long): String? = names[id]

    @Synchronized override fun putTag(id: Long, tagLabel: String) { tags[id] = tagLabel }

    @Synchronized override fun getTag(id: Long): String? = tags[id]

    @Synchronized override fun getSegments(id: Long): List<LatencyTarget> = segments[id] ?: emptyList()

    @Synchronized override fun putSegments(id: Long, pattern: List<LatencyTarget>) { segments[id] = pattern }

    /**
     * Clears the id from all four maps, so none of that job's shared data remains.
     */
    @Synchronized override fun deleteById(id: Long) {
        values.remove(id)
        names.remove(id)
        tags.remove(id)
        segments.remove(id)
    }
}
