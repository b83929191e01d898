package com.raltatia.sdk.domain

/** Which app state a data-usage figure counts: background, foreground or both. */
enum class AppStatusMode(val value: Int) {
    BACKGROUND(0),
    FOREGROUND(1),
    ALL(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): AppStatusMode = values().firstOrNull { it.value == value } ?: ALL
    }
}
