/*
 * Parses the look-left answer. Jackson builds Data from the "data" object, and the constructor
 * fixes the command to LOOKLEFT_IMAGE_VERIFICATION.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a look-left face image: whether the image was verified.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookLeftFaceImageVerificationResponse extends WebSocketResponse<LookLeftFaceImageVerificationResponse.Data> {
  public LookLeftFaceImageVerificationResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // If the message has no "data", the Data passed on is null rather than a false result.
    super(id, Command.LOOKLEFT_IMAGE_VERIFICATION, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * A primitive, so under Jackson's defaults a missing "result" reads as false, which looks the
     * same as a failed check.
     */
    private final boolean result;

    @JsonCreator
    public Data(
        @JsonProperty("result") boolean result) {
      this.result = result;
    }

    public boolean getResult() {
      return result;
    }
  }
}
