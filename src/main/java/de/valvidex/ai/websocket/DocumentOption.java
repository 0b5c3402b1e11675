/*
 * Immutable value read from JSON; its instances are the values of the documentOptions map in
 * ClassificationResponse.Data.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The document types one country allows, offered for a manual document choice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentOption {
  private final String countryCode;
  /**
   * Each string becomes a DocumentType by constant name. Under Jackson's defaults an unknown name
   * fails the parse, because ignoreUnknown covers properties, not enum values.
   */
  private final List<DocumentType> documentTypes;

  @JsonCreator
  public DocumentOption(
      @JsonProperty("countryCode") String countryCode,
      @JsonProperty("documentTypes") List<DocumentType> documentTypes) {
    this.countryCode = countryCode;
    this.documentTypes = documentTypes;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public List<DocumentType> getDocumentTypes() {
    return documentTypes;
  }
}
