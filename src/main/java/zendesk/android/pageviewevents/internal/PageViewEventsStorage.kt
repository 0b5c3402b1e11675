package zendesk.android.pageviewevents.internal

import android.content.Context
import zendesk.android.internal.ZendeskScope

/**
 * Keeps the page-view events on the device until they are sent.
 */
class PageViewEventsStorage(val context: Context, val scope: ZendeskScope)
