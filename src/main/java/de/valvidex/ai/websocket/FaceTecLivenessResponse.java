/*
 * Parses the FaceTec liveness answer. Jackson builds Data from the "data" object, and the
 * constructor fixes the command to FACETEC_LIVENESS.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a FaceTec liveness request: whether the scan was processed, and the scan result blob
 * to hand back to the FaceTec session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceTecLivenessResponse extends WebSocketResponse<FaceTecLivenessResponse.Data> {
  public FaceTecLivenessResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // If the message has no "data", the Data passed on is null.
    super(id, Command.FACETEC_LIVENESS, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * A boxed Boolean, so an absent value stays null. Unboxing it directly, as in if
     * (getWasProcessed()), then throws NullPointerException, so test for null first.
     */
    private final Boolean wasProcessed;
    /**
     * Held as an opaque string and returned unchanged; nothing here reads or checks its content.
     */
    private final String scanResultBlob;

    @JsonCreator
    public Data(
        @JsonProperty("wasProcessed") Boolean wasProcessed,
        @JsonProperty("scanResultBlob") String scanResultBlob) {
      this.wasProcessed = wasProcessed;
      this.scanResultBlob = scanResultBlob;
    }

    public Boolean getWasProcessed() {
      return wasProcessed;
    }

    public String getScanResultBlob() {
      return scanResultBlob;
    }
  }
}
