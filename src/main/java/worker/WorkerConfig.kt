package worker

/** How often a background worker samples ([samplesPerSecond]) and its thread's name, if any. */
class WorkerConfig(val samplesPerSecond: Int, val threadName: String?)
