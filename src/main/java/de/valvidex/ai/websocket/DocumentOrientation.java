package de.valvidex.ai.websocket;

/**
 * Orientation of the document in a manual classification request. The client names no
 * orientation of its own and sends none (null).
 */
public enum DocumentOrientation {
}
