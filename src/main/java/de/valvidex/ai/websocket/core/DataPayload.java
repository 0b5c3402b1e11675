package de.valvidex.ai.websocket.core;

/**
 * Marker for the "data" block of a WebSocket message. Each request and response defines its own
 * payload class.
 */
public interface DataPayload {}
