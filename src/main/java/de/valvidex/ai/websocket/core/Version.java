/*
 * Keeps the protocol version in one constant, which StartRequest stamps on the first request
 * through getCurrent.
 */
package de.valvidex.ai.websocket.core;

/**
 * The WebSocket protocol version this client speaks. It is sent in every request, and a response
 * whose major version is higher than this one is refused.
 */
public final class Version {
  private static final String CURRENT = "2.12.0";

  private Version() {}

  public static String getCurrent() {
    return CURRENT;
  }
}
