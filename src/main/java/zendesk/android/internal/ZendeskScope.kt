package zendesk.android.internal

/**
 * The scope the SDK's work runs in.
 */
class ZendeskScope
