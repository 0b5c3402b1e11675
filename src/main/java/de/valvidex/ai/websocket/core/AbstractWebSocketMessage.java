/*
 * Holds the five envelope fields shared by requests and responses. They are set once by the
 * constructor and written by Jackson through the annotated getters under fixed keys; subclasses
 * add the state or next_state.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The envelope every WebSocket message shares: the request id (echoed by its response), the
 * command, the protocol version, the session token and the command's data block.
 */
public abstract class AbstractWebSocketMessage<T extends DataPayload> {
  private final int id;
  private final Command command;
  private final String version;
  private final String token;
  private final T data;

  protected AbstractWebSocketMessage(
      int id, Command command, String version, String token, T data) {
    this.id = id;
    this.command = command;
    this.version = version;
    this.token = token;
    this.data = data;
  }

  @JsonProperty("id")
  public int getId() {
    return id;
  }

  @JsonProperty("command")
  public Command getCommand() {
    return command;
  }

  @JsonProperty("version")
  public String getVersion() {
    return version;
  }

  @JsonProperty("token")
  public String getToken() {
    return token;
  }

  /**
   * When a raw message type is read, Jackson only knows the DataPayload bound for this property.
   */
  @JsonProperty("data")
  public T getData() {
    return data;
  }
}
