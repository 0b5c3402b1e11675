/*
 * Builds the page-view-events object graph by hand through its factories, passing lambdas as
 * providers. It checks that the instances those providers return are the very ones that end up in
 * the result. Storage and api are built first because the repository factory takes them as built
 * objects. The repository then goes into the events factory, whose get produces the final object.
 */
package zendesk.android.pageviewevents.internal

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import zendesk.android.internal.ZendeskComponentConfig
import zendesk.android.internal.ZendeskScope
import zendesk.android.internal.network.HeaderFactory
import zendesk.conversationkit.android.ConversationKit

@RunWith(RobolectricTestRunner::class)
class PageViewEventsFactoriesTest {

    @Test
    fun eachFactoryBuildsItsObjectFromWhatTheProvidersGive() {
        val module = PageViewEventsModule()
        val scope = ZendeskScope()
        val config = ZendeskComponentConfig()
        val headers = HeaderFactory()
        val conversationKit = object : ConversationKit {}
        // Retrofit's builder throws unless the base URL ends in a slash, and build fails without
        // any base URL.
        val retrofit = Retrofit.Builder().baseUrl("http://localhost/").build()

        val api = PageViewEventsApiFactory.create(module) { retrofit }
        val storage = PageViewEventsStorageFactory.create(module, { RuntimeEnvironment.getApplication() }, { scope })
        // Storage and api go in as built objects, while config, conversation kit and headers go in
        // as providers, so each can be checked by identity below.
        val repository = PageViewEventsRepositoryFactory.create(module, { config }, { conversationKit }, storage, api) { headers }
        val events = PageViewEventsFactory.create(module, repository) { scope }.get()

        // assertSame rather than assertEquals: each provided object must arrive as the same
        // instance.
        assertSame(scope, events.scope)
        assertSame(config, events.repository.config)
        assertSame(conversationKit, events.repository.conversationKit)
        assertSame(headers, events.repository.headerFactory)
        // Storage and events each got the one scope provider, so both must hold the same scope.
        assertSame(scope, events.repository.storage.scope)
    }
}
