package zendesk.android.internal

/**
 * The settings the SDK's components are made with.
 */
class ZendeskComponentConfig
