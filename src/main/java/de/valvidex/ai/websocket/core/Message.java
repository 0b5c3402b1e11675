/*
 * Carries one feedback message from a response's feedback_messages list. Jackson builds it through
 * the creator and writes it back through the getters under the same keys, so it round-trips
 * unchanged.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A feedback message the server attaches to a response. The keys are localization keys; the
 * params fill their placeholders, and the duration says how long the message stays shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
  private final String titleKey;
  private final String descriptionKey;
  /**
   * Both param lists are stored as given and may be null when the server omits them.
   */
  private final List<String> titleParams;
  private final List<String> descriptionParams;
  /**
   * A missing displayDuration reads as 0, the primitive default; no unit is fixed here.
   */
  private final int displayDuration;

  /**
   * Any key may be absent; the object fields then stay null.
   */
  @JsonCreator
  public Message(
      @JsonProperty("titleKey") String titleKey,
      @JsonProperty("descriptionKey") String descriptionKey,
      @JsonProperty("titleParams") List<String> titleParams,
      @JsonProperty("descriptionParams") List<String> descriptionParams,
      @JsonProperty("displayDuration") int displayDuration) {
    this.titleKey = titleKey;
    this.descriptionKey = descriptionKey;
    this.titleParams = titleParams;
    this.descriptionParams = descriptionParams;
    this.displayDuration = displayDuration;
  }

  public String getTitleKey() {
    return titleKey;
  }

  public String getDescriptionKey() {
    return descriptionKey;
  }

  public List<String> getTitleParams() {
    return titleParams;
  }

  public List<String> getDescriptionParams() {
    return descriptionParams;
  }

  public int getDisplayDuration() {
    return displayDuration;
  }
}
