/*
 * Describes one input field, read by Jackson from an element of userInputFields, with each Option
 * read through its own creator. Values are stored as received. Nothing ties options to the
 * dropdown flag, so a dropdown may arrive without options.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A field the user fills in for an additional document: its type (the key of the answer), its
 * label, and, for a dropdown, the options to choose from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputField {
  private final String fieldType;
  private final String fieldLabel;
  /**
   * A missing dropdown key reads as false, the primitive default.
   */
  private final boolean dropdown;
  private final List<Option> options;

  @JsonCreator
  public UserInputField(
      @JsonProperty("fieldType") String fieldType,
      @JsonProperty("fieldLabel") String fieldLabel,
      @JsonProperty("dropdown") boolean dropdown,
      @JsonProperty("options") List<Option> options) {
    this.fieldType = fieldType;
    this.fieldLabel = fieldLabel;
    this.dropdown = dropdown;
    this.options = options;
  }

  public String getFieldType() {
    return fieldType;
  }

  public String getFieldLabel() {
    return fieldLabel;
  }

  /**
   * The is-prefix getter is written under the key dropdown, matching the creator.
   */
  public boolean isDropdown() {
    return dropdown;
  }

  public List<Option> getOptions() {
    return options;
  }

  /**
   * One choice of a dropdown: the text shown and the value sent.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Option {
    private final String label;
    private final String value;

    @JsonCreator
    public Option(@JsonProperty("label") String label, @JsonProperty("value") String value) {
      this.label = label;
      this.value = value;
    }

    public String getLabel() {
      return label;
    }

    public String getValue() {
      return value;
    }
  }
}
