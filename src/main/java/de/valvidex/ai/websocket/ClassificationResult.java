/*
 * Immutable value that Jackson builds from one classification entry. The same objects are handed
 * back to RequestFactory.createOcrRequest and serialised again through the getters.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One document class the server recognised, with its probability. The client sends the list back
 * with its OCR request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassificationResult {
  private final String classification;
  /**
   * A primitive, so under Jackson's defaults a missing probability reads as 0.0, not null.
   */
  private final double probability;

  @JsonCreator
  public ClassificationResult(
      @JsonProperty("classification") String classification,
      @JsonProperty("probability") double probability) {
    this.classification = classification;
    this.probability = probability;
  }

  public String getClassification() {
    return classification;
  }

  public double getProbability() {
    return probability;
  }
}
