package app.stats

/**
 * The source of a task's network-statistics collectors, handed to each task it builds.
 */
class TaskNetworkStatsCollectorFactory
