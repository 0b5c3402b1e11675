/*
 * Feedback outcomes; each id travels as the result intent's action extra.
 */
package com.alvoto.usersnap_sdk.interfaces

enum class FeedbackResult(val id: Int) {
    CANCELLED(0),
    SUBMITTED(1),
    ERROR(2);

    companion object
}
