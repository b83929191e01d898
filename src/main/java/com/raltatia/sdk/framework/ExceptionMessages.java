/*
 * Formats a caught exception for the log.
 */
package com.raltatia.sdk.framework;

/** Log messages for caught exceptions. */
final class ExceptionMessages {
    private ExceptionMessages() {
    }

    /**
     * Appends into the caller's builder itself, e.g. prefix "Load: " gives "Load: IOException:
     * timeout"; a null message prints "null".
     */
    static String messageFor(Exception e, StringBuilder prefix) {
        return prefix.append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString();
    }
}
