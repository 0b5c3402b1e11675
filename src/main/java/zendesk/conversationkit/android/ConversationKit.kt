package zendesk.conversationkit.android

/**
 * The conversation SDK's handle.
 */
interface ConversationKit
