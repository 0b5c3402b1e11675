/*
 * Reads a USER_FEEDBACK frame. The constructor takes no data parameter, so Jackson skips any data
 * block, getData returns null, and the inherited feedback_messages are its content.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Feedback the server pushes on its own; only its feedback messages matter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFeedbackResponse extends WebSocketResponse<DataPayload> {
  public UserFeedbackResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned, not read from the frame.
    super(id, Command.USER_FEEDBACK, version, token, null, nextState);
  }
}
