/*
 * Adds the session state to the shared envelope; Jackson reads it through the creator and writes
 * it through getState. MessagePackHelper writes requests as they are and reads them back with the
 * data typed through a TypeReference.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;

/**
 * A message the client sends. Besides the envelope it carries the session state the request is
 * made for (null for requests that belong to no state).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebSocketRequest<T extends DataPayload> extends AbstractWebSocketMessage<T> {
  private final SessionState state;

  @JsonCreator
  public WebSocketRequest(
      @JsonProperty("id") int id,
      @JsonProperty("command") Command command,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") T data,
      @JsonProperty("state") SessionState state) {
    super(id, command, version, token, data);
    // Null is kept and written out as a nil state value.
    this.state = state;
  }

  @JsonProperty("state")
  public SessionState getState() {
    return state;
  }
}
