package stacktrace

/** Keeps the stack frames of the app's own code, dropping those of the platform and its libraries. */
class StackTraceFilter {
    fun filter(frames: Array<StackTraceElement>): List<StackTraceElement> =
        frames.filter { frame -> PLATFORM_PACKAGES.none { frame.className.startsWith(it) } }

    companion object {
        private val PLATFORM_PACKAGES = listOf(
            "java.", "javax.", "jdk.", "sun.", "kotlin.", "kotlinx.", "android.", "androidx.", "dalvik.", "com.android.", "libcore."
        )
    }
}
