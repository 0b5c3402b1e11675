/*
 * Parses the security feature answer. Jackson builds Data from the "data" object, and the
 * constructor fixes the command to SECURITY_FEATURE.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a security feature request: whether the security feature was seen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityFeatureResponse extends WebSocketResponse<SecurityFeatureResponse.Data> {
  public SecurityFeatureResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // If the message has no "data", the Data passed on is null.
    super(id, Command.SECURITY_FEATURE, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * A boxed Boolean with three outcomes: true, false, or null when the value is absent. Unboxing
     * a null throws NullPointerException.
     */
    private final Boolean security;

    @JsonCreator
    public Data(
        @JsonProperty("security") Boolean security) {
      this.security = security;
    }

    public Boolean getSecurity() {
      return security;
    }
  }
}
