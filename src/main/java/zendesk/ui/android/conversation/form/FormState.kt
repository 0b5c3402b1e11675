package zendesk.ui.android.conversation.form

/**
 * What a displayed form holds.
 */
class FormState
