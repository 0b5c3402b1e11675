/*
 * String helpers for escaping quotes and checking UUID layout.
 */
package com.alvoto.usersnap_sdk.util

/**
 * Backslashes are escaped first so that those added for quotes are not doubled; a'b becomes a\'b.
 */
fun String.escapeQuotes(): String = arrayOf("\\", "'", "\"").fold(this) { acc, toEscape ->
    acc.replace(toEscape, "\\$toEscape")
}

/**
 * Checks only the layout, 36 chars in 8-4-4-4-12 dash groups, and not whether the characters are
 * hex digits.
 */
fun String.isUuid(): Boolean = this.isNotEmpty() && this.length == 36 &&
        this.split("-").let {
            it.size == 5 && it[0].length == 8
                    && it[1].length == 4 && it[2].length == 4
                    && it[3].length == 4 && it[4].length == 12
        }

object StringUtils {
    fun isUuid(value: String): Boolean = value.isUuid()

    fun escapeQuotes(value: String): String = value.escapeQuotes()
}
