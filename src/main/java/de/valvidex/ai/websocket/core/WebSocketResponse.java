/*
 * Adds next_state and feedback messages to the shared envelope. The creator sets next_state once.
 * feedback_messages is not a creator parameter, so Jackson fills it after construction, and it
 * stays null when the frame has none.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;

import java.util.List;

/**
 * A message the server sends. Besides the envelope it names the state the session moves to next
 * ("next_state") and may carry feedback messages to show to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebSocketResponse<T extends DataPayload> extends AbstractWebSocketMessage<T> {
  private final SessionState nextState;

  @JsonProperty("feedback_messages")
  private List<Message> feedbackMessages;

  @JsonCreator
  public WebSocketResponse(
      @JsonProperty("id") int id,
      @JsonProperty("command") Command command,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") T data,
      @JsonProperty("next_state") SessionState nextState) {
    // Subclasses pass their fixed command here; when this class is read directly, the command
    // comes from the frame.
    super(id, command, version, token, data);
    this.nextState = nextState;
  }

  @JsonProperty("next_state")
  public SessionState getNextState() {
    return nextState;
  }

  @JsonProperty("feedback_messages")
  public List<Message> getFeedbackMessages() {
    return feedbackMessages;
  }

  /**
   * The only mutable part of a response, settable before packResponse writes it.
   */
  public void setFeedbackMessages(List<Message> feedbackMessages) {
    this.feedbackMessages = feedbackMessages;
  }
}
