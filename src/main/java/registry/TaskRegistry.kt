package registry

/** The registry of the SDK's tasks; TaskRunningChecker only holds one. */
class TaskRegistry
