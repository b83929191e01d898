package app.errors

/** An entry of the kind-0 holder's 32-slot array. */
class PooledItem
