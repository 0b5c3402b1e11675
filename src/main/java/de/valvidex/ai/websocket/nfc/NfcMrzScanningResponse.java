package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the MRZ scanning notice; it carries no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcMrzScanningResponse extends WebSocketResponse<DataPayload> {
  public NfcMrzScanningResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState) {
    super(id, Command.NFC_MRZ_SCANNING, version, token, null, nextState);
  }
}
