package zendesk.android.pageviewevents

import zendesk.android.internal.ZendeskScope
import zendesk.android.pageviewevents.internal.PageViewEventsRepository

/**
 * The host's entry to page-view events.
 */
class PageViewEvents(val repository: PageViewEventsRepository, val scope: ZendeskScope)
