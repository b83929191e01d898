package task.network

/** Something that stops location updates; stoppers chain through their next one. */
interface UpdateCallback {
    fun stop()
}
