/*
 * Reads the answer to ESIGNING_ENTER_OTP through the annotated constructor. That constructor pins
 * the command and passes null data, so only the envelope, next_state and feedback messages come
 * from the frame.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the e-signing SMS code; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningEnterOtpResponse extends WebSocketResponse<DataPayload> {
  public EsigningEnterOtpResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    // getData on this object always returns null.
    super(id, Command.ESIGNING_ENTER_OTP, version, token, null, nextState);
  }
}
