/*
 * Holds one entered value with the field type it answers. Jackson reads it through the constructor
 * and writes it through the getters under the same two keys, so it round-trips unchanged.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's answer to one UserInputField, keyed by the field's type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputResult {
  private final String fieldType;
  private final String value;

  @JsonCreator
  public UserInputResult(
      @JsonProperty("fieldType") String fieldType, @JsonProperty("value") String value) {
    this.fieldType = fieldType;
    this.value = value;
  }

  public String getFieldType() {
    return fieldType;
  }

  public String getValue() {
    return value;
  }
}
