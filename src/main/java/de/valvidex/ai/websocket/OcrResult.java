/*
 * Immutable pair of strings that Jackson builds from one entry of OcrResponse.Data's ocrResults.
 * Either may be null when its property is missing, and neither is checked or trimmed.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One field read from the document: its type and its text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrResult {
  private final String fieldType;
  private final String plainText;

  @JsonCreator
  public OcrResult(
      @JsonProperty("fieldType") String fieldType,
      @JsonProperty("plainText") String plainText) {
    this.fieldType = fieldType;
    this.plainText = plainText;
  }

  public String getFieldType() {
    return fieldType;
  }

  public String getPlainText() {
    return plainText;
  }
}
