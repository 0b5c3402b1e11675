package de.valvidex.core.data;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;

public final class UserInputEntry
{
    public UserInputField field;
    public String label;
    public String value;

    /**
     * Only field is set; label and value start as null.
     */
    public UserInputEntry(UserInputField field)
    {
        this.field = field;
    }
}
