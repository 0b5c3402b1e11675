/*
 * Reads the answer to ADDITIONAL_DOCUMENT_IMAGE_CAPTURE with envelope fields only. The constructor
 * has no data parameter, so any data block is skipped and getData returns null.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to an additional document image; its id identifies the stored image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDocumentImageCaptureResponse extends WebSocketResponse<DataPayload> {
  /**
   * A frame without an id reads as 0, Jackson's default for a missing int.
   */
  public AddDocumentImageCaptureResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    super(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, version, token, null, nextState);
  }
}
