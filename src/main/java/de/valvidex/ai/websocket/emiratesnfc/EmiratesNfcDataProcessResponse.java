/*
 * Reads the answer to EMIRATES_NFC_DATA_PROCESS through the annotated constructor. That
 * constructor pins the command and passes null data, so only the envelope, next_state and feedback
 * messages come from the frame.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the Emirates card data; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmiratesNfcDataProcessResponse extends WebSocketResponse<DataPayload> {
  public EmiratesNfcDataProcessResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // Any data block in the frame is skipped under ignoreUnknown.
    super(id, Command.EMIRATES_NFC_DATA_PROCESS, version, token, null, nextState);
  }
}
