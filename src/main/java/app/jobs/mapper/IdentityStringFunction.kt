/*
 * Passes a string through unchanged, for use as a joinToString transform.
 */
package app.jobs.mapper

object IdentityStringFunction : Function1<String, String> {
    override fun invoke(p1: String): String = p1
}
