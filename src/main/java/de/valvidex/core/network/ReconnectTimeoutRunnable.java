/*
 * Holds only the client and, when run, calls its onPeerClosed, so a reconnect timeout and a real
 * peer close end the session through the same path.
 */
package de.valvidex.core.network;

/**
 * Armed when a reconnect request is sent and removed by any incoming message. When it runs, the
 * backend did not answer the reconnect in time, so the session is ended like one the peer closed.
 */
final class ReconnectTimeoutRunnable implements Runnable {
    private final WebSocketBackendClient client;

    ReconnectTimeoutRunnable(WebSocketBackendClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.onPeerClosed();
    }
}
