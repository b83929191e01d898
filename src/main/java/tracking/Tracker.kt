package tracking

/** The tracker that an ObjectHolder of kind 10 holds. */
interface Tracker
