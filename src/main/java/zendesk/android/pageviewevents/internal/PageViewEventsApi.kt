package zendesk.android.pageviewevents.internal

/**
 * The REST service of page-view events.
 */
interface PageViewEventsApi
