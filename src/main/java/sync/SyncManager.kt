package sync

/** The sync manager that an ObjectHolder of kind 10 holds. */
interface SyncManager
