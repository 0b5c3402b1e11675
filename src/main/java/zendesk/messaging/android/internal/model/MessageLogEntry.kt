/*
 * Internal sealed log-row type, with MessageLogEntryItem declared as a nested subclass.
 */
package zendesk.messaging.android.internal.model

/**
 * A row of the message log.
 */
internal sealed class MessageLogEntry {
    class MessageLogEntryItem : MessageLogEntry()
}
