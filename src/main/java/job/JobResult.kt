package job

/**
 * The result of one job of a task. Every result carries the job and task it belongs to, the job
 * type, when it was taken, how long the job ran and the data endpoint its upload goes to.
 */
abstract class JobResult {
    abstract val jobId: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val timestamp: Long
    abstract val dataEndpoint: String
    open val elapsed: Long get() = 0L

    val id: Long get() = jobId
    val name: String get() = taskName

    fun id(): Long = jobId
    fun taskId(): Long = taskId
    fun taskName(): String = taskName
    fun jobType(): String = jobType
    fun name(): String = taskName
    fun label(): String = jobType
    fun endpoint(): String = dataEndpoint

    /** Results of one upload are sent in the order they were taken. */
    fun sortKey(): Long = timestamp

    /** Called when a result is dropped from an upload; a result holding resources frees them here. */
    open fun release() {}
}
