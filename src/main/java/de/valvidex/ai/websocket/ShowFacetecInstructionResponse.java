/*
 * Reads the server's answer to SHOW_FACETEC_INSTRUCTION. Jackson calls the annotated constructor,
 * and the nested Data holds one string taken from the sessionToken key of the data block.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the FaceTec instruction: the session token the FaceTec session is started with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowFacetecInstructionResponse extends WebSocketResponse<ShowFacetecInstructionResponse.Data> {
  public ShowFacetecInstructionResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here, so whatever command the frame carries is not read.
    super(id, Command.SHOW_FACETEC_INSTRUCTION, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final String sessionToken;

    @JsonCreator
    public Data(
        @JsonProperty("sessionToken") String sessionToken) {
      // Kept as received; null when the key is absent, and nothing here checks its form.
      this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
      return sessionToken;
    }
  }
}
