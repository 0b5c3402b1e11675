/*
 * Reads the answer to FINISH_DOCUMENT_COMPONENT through the annotated constructor. That
 * constructor fixes the command and passes null data, leaving the envelope fields, next_state and
 * feedback messages as the whole content.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the end of the additional-document component; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinishDocumentComponentResponse extends WebSocketResponse<DataPayload> {
  public FinishDocumentComponentResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // getData on this object therefore always returns null.
    super(id, Command.FINISH_DOCUMENT_COMPONENT, version, token, null, nextState);
  }
}
