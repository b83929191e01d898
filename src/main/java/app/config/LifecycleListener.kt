package app.config

/** Receives a Lifecycle's events; the Lifecycle holds one. */
interface LifecycleListener
