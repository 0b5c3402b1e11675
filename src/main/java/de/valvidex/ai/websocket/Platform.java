/*
 * Passed with the device features into StartRequest.Data by createStartRequest.
 */
package de.valvidex.ai.websocket;

/**
 * The client platform named in the start request: the SDK inside a host app, or the vendor's own
 * app.
 */
public enum Platform {
  ANDROID_SDK,
  ANDROID_IDNOW
}
