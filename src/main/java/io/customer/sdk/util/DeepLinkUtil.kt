package io.customer.sdk.util

/**
 * Resolves the deep links that push messages carry.
 */
class DeepLinkUtil
