package host

/** The host of the running tasks; TaskRunningChecker only holds it. */
interface TaskHost
