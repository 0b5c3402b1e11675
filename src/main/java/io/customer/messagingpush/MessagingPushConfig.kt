/*
 * Immutable push-module settings built through a builder, with createDefault giving the builder's
 * defaults.
 */
package io.customer.messagingpush

import io.customer.messagingpush.data.communication.MessagingPushCallback
import io.customer.sdk.module.ModuleConfig

class MessagingPushConfig private constructor(
    val isAutoTrackPushEvents: Boolean,
    val notificationCallback: MessagingPushCallback?,
    val isRedirectDeepLinksToOtherApps: Boolean,
) : ModuleConfig {

    class Builder {
        // default configuration
        private var autoTrackPushEvents: Boolean = true
        private var redirectDeepLinksToOtherApps = true

        /**
         * Turn on or off automatic tracking of push notifications
          */
        fun setAutoTrackPushEvents(autoTrackPushEvents: Boolean): Builder {
            this.autoTrackPushEvents = autoTrackPushEvents
            return this
        }

        /**
         * Only auto-tracking is configurable here; the callback is always null and deep-link
         * redirection stays true.
         */
        fun build() = MessagingPushConfig(
            autoTrackPushEvents,
            null,
            redirectDeepLinksToOtherApps
        )
    }

    companion object {
        /**
         * Equivalent to an untouched Builder: auto-tracking on, no callback and redirection on.
         */
        fun createDefault(): MessagingPushConfig = Builder().build()
    }
}
