/*
 * Reads the answer to BANKTRANSFER_END through the annotated constructor. That constructor pins
 * the command and passes null data, so only the envelope, next_state and feedback messages come
 * from the frame.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the end of the bank transfer; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferEndResponse extends WebSocketResponse<DataPayload> {
  public BankTransferEndResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // A data block in the frame is skipped under ignoreUnknown.
    super(id, Command.BANKTRANSFER_END, version, token, null, nextState);
  }
}
