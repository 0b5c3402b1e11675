/*
 * Factory functions that wire the page-view objects in a chain. Retrofit creates an implementation
 * of PageViewEventsApi, and the context and scope build the storage. The storage and API, together
 * with the config, ConversationKit and HeaderFactory, build the repository. The repository and the
 * scope then build PageViewEvents. Each call constructs a new object, and nothing is cached here.
 */
package zendesk.android.pageviewevents.internal

import android.content.Context
import retrofit2.Retrofit
import zendesk.android.internal.ZendeskComponentConfig
import zendesk.android.internal.ZendeskScope
import zendesk.android.internal.network.HeaderFactory
import zendesk.android.pageviewevents.PageViewEvents
import zendesk.conversationkit.android.ConversationKit

/**
 * Builds the page-view objects that the factories hand out.
 */
class PageViewEventsModule {
    fun providePageViewEventsApi(retrofit: Retrofit): PageViewEventsApi = retrofit.create(PageViewEventsApi::class.java)

    fun providePageViewEventsStorage(context: Context, scope: ZendeskScope) = PageViewEventsStorage(context, scope)

    fun providePageViewEventsRepository(
        config: ZendeskComponentConfig,
        conversationKit: ConversationKit,
        storage: PageViewEventsStorage,
        api: PageViewEventsApi,
        headerFactory: HeaderFactory
    ) = PageViewEventsRepository(config, conversationKit, storage, api, headerFactory)

    fun providePageViewEvents(repository: PageViewEventsRepository, scope: ZendeskScope) =
        PageViewEvents(repository, scope)
}
