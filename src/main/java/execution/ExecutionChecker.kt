package execution

/**
 * The check a task passes before it runs: its jobs' dependencies are present.
 */
typealias ExecutionChecker = jobs.dependencies.JobDependencyChecker
