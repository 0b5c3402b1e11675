/*
 * Defines shared no-op lambdas, one for each callback shape the message log uses; each accepts its
 * arguments and discards them, so it fits wherever a handler of that type is required but nothing
 * should happen.
 */
package zendesk.messaging.android.internal.conversationscreen.messagelog

import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.form.FormState

/*
 * Callbacks that do nothing when invoked.
 */

internal val replyActionHandler: (MessageAction.Reply) -> Unit = { _ -> }

internal val messageLogEntryHandler: (MessageLogEntry.MessageLogEntryItem) -> Unit = { _ -> }

/**
 * Both the field list and the entry are ignored.
 */
internal val fieldsAndEntryHandler: (List<Field>, MessageLogEntry.MessageLogEntryItem) -> Unit = { _, _ -> }

internal val emptyAction: () -> Unit = {}

internal val booleanHandler: (Boolean) -> Unit = { _ -> }

internal val formHandler: (FormState) -> Unit = { _ -> }
