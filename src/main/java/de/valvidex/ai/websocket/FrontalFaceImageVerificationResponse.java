/*
 * Parses the frontal face answer into a response whose command is always
 * FRONTAL_IMAGE_VERIFICATION.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a frontal face image; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FrontalFaceImageVerificationResponse extends WebSocketResponse<DataPayload> {
  public FrontalFaceImageVerificationResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // Data is always null. With no "data" parameter, ignoreUnknown drops any such field in the
    // JSON.
    super(id, Command.FRONTAL_IMAGE_VERIFICATION, version, token, null, nextState);
  }
}
