/*
 * Parses the answer to the security feature instruction, which RequestFactory sends as
 * SHOW_SECURITY_FEATURE_INSTRUCTION for the SHOW_FRONT_SECURITY_INSTRUCTION state. The constructor
 * fixes that command.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the security feature instruction: how long the security feature check may take.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityFeatureShowFrontInstructionResponse extends WebSocketResponse<SecurityFeatureShowFrontInstructionResponse.Data> {
  public SecurityFeatureShowFrontInstructionResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // If the message has no "data", the Data passed on is null.
    super(id, Command.SHOW_SECURITY_FEATURE_INSTRUCTION, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * A primitive int, so under Jackson's defaults a missing value reads as 0. A caller cannot
     * tell that from a timeout the server really set to 0.
     */
    private final int timeoutSeconds;

    @JsonCreator
    public Data(
        @JsonProperty("timeoutSeconds") int timeoutSeconds) {
      this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeoutSeconds() {
      return timeoutSeconds;
    }
  }
}
