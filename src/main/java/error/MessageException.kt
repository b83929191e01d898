/*
 * Defines a Throwable subclass that carries only a message string and no cause.
 */
package error

class MessageException(s: String) : Throwable(s)
