/*
 * Sealed action type, with Reply declared as a nested subclass.
 */
package zendesk.conversationkit.android.model

/**
 * An action a message offers.
 */
sealed class MessageAction {
    class Reply : MessageAction()
}
