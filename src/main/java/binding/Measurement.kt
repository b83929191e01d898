package binding

/** The kinds of source a JobDependencyChecker registry holds. */
enum class Measurement {
    JOB_RESULT,
    VIDEO
}
