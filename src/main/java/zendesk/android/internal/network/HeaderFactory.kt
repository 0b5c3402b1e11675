package zendesk.android.internal.network

/**
 * Gives the headers of the SDK's requests.
 */
class HeaderFactory
