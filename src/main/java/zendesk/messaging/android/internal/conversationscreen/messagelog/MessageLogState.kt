package zendesk.messaging.android.internal.conversationscreen.messagelog

import androidx.annotation.VisibleForTesting
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.form.FormState

/**
 * View state of the message log.
 */
@VisibleForTesting
internal data class MessageLogState(
    val messageLogEntryList: List<MessageLogEntry> = listOf(),
    val shouldScrollToBottom: Boolean = false,
    val mapOfDisplayedFields: MutableMap<Int, FormState> = HashMap(),
    val outboundMessageColor: Int? = null,
    val actionColor: Int? = null,
    val notifyColor: Int? = null,
    val iconColor: Int? = null
)
