package jobs.dependencies

/** A library a job needs at run time, found by one of its classes. */
enum class Dependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer")
}
