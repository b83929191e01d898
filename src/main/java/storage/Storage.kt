package storage

/** The storage that an ObjectHolder of kind 10 holds. */
interface Storage
