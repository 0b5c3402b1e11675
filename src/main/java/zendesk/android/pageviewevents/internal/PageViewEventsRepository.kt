package zendesk.android.pageviewevents.internal

import zendesk.android.internal.ZendeskComponentConfig
import zendesk.android.internal.network.HeaderFactory
import zendesk.conversationkit.android.ConversationKit

/**
 * Sends the stored page-view events through the API with the SDK's headers.
 */
class PageViewEventsRepository(
    val config: ZendeskComponentConfig,
    val conversationKit: ConversationKit,
    val storage: PageViewEventsStorage,
    val api: PageViewEventsApi,
    val headerFactory: HeaderFactory
)
