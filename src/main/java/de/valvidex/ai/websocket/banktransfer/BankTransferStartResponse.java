/*
 * Reads the answer to BANKTRANSFER_START. Jackson calls the annotated constructor, and the nested
 * Data takes the single wizardKey string from the data block.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the start of the bank transfer: the key the bank transfer wizard is opened with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferStartResponse extends WebSocketResponse<BankTransferStartResponse.Data> {
  public BankTransferStartResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here, not read from the frame.
    super(id, Command.BANKTRANSFER_START, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final String wizardKey;

    @JsonCreator
    public Data(
        @JsonProperty("wizardKey") String wizardKey) {
      // Stored as received; null when the data block lacks the key, and nothing here checks its
      // form before a caller uses it.
      this.wizardKey = wizardKey;
    }

    public String getWizardKey() {
      return wizardKey;
    }
  }
}
