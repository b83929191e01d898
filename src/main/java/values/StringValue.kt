/*
 * Wraps a string as a Qualifier whose equality, hash code and text all come from that string, so
 * instances with equal text match as keys.
 */
package values

import qualifier.Qualifier

internal class StringValue(override val value: String) : Qualifier {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StringValue) {
            return false
        }
        if (this.value != other.value) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }
}
