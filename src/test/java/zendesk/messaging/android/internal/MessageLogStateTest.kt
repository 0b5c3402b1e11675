/*
 * Checks the defaults of MessageLogState: an empty entry list, no scroll to bottom, no outbound
 * colour, and a form map that is a new object per state. It also expects copy to share that map
 * with the original, so a form stored before copying is the same object afterwards.
 */
package zendesk.messaging.android.internal

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import zendesk.messaging.android.internal.conversationscreen.messagelog.MessageLogState
import zendesk.messaging.android.internal.conversationscreen.messagelog.messageLogEntryHandler
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.ui.android.conversation.form.FormState

class MessageLogStateTest {

    @Test
    fun aNewStateIsEmptyAndKeepsItsOwnFormMap() {
        val state = MessageLogState()
        assertTrue(state.messageLogEntryList.isEmpty())
        assertFalse(state.shouldScrollToBottom)
        assertNull(state.outboundMessageColor)
        // Two separately made states must not share one map, or a form stored in one would show up
        // in the other.
        assertNotSame(state.mapOfDisplayedFields, MessageLogState().mapOfDisplayedFields)

        val form = FormState()
        state.mapOfDisplayedFields[1] = form
        // copy is expected to reuse the same map rather than a duplicate, even when another field
        // changes.
        assertSame(form, state.copy(shouldScrollToBottom = true).mapOfDisplayedFields[1])
        // Runs the handler on a default entry; the test passes as long as this does not throw.
        messageLogEntryHandler(MessageLogEntry.MessageLogEntryItem())
    }
}
