package zendesk.conversationkit.android.model

/**
 * A field of a form message.
 */
class Field
