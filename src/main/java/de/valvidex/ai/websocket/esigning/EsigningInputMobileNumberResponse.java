/*
 * Reads the answer to ESIGNING_INPUT_MOBILE_NUMBER. Jackson calls the annotated constructor, and
 * the nested Data takes a single flag from the data block.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the mobile number for e-signing: whether the number is valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningInputMobileNumberResponse extends WebSocketResponse<EsigningInputMobileNumberResponse.Data> {
  public EsigningInputMobileNumberResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here, not read from the frame.
    super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * A missing validNumber key reads as false, the primitive default, so an absent flag looks the
     * same as an invalid number.
     */
    private final boolean validNumber;

    @JsonCreator
    public Data(
        @JsonProperty("validNumber") boolean validNumber) {
      this.validNumber = validNumber;
    }

    /**
     * Written back under validNumber, as the is-prefix getter naming matches the creator key.
     */
    public boolean isValidNumber() {
      return validNumber;
    }
  }
}
