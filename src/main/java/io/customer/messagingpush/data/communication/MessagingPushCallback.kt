package io.customer.messagingpush.data.communication

/**
 * Lets the host take part in handling push messages.
 */
interface MessagingPushCallback
