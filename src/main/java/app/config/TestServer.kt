/*
 * Pairs an endpoint string with a name; neither field has a default.
 */
package app.config

data class TestServer(
    val endpoint: String,
    val name: String
)
