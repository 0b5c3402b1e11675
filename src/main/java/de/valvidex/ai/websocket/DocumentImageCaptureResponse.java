/*
 * Parses the capture answer into a response whose command is always DOCUMENT_IMAGE_CAPTURE.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a document image capture; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentImageCaptureResponse extends WebSocketResponse<DataPayload> {
  public DocumentImageCaptureResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // Data is always null. The constructor has no "data" parameter, so ignoreUnknown drops any
    // such field in the JSON.
    super(id, Command.DOCUMENT_IMAGE_CAPTURE, version, token, null, nextState);
  }
}
