/*
 * A page title and position; currentPosition starts at position and is left out of equals.
 */
package screens

data class ScreenPage(
    val title: String,
    val position: Int
) {

    @JvmField
    var currentPosition: Int = position
}
