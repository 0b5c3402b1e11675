package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class WebSocketEventListener extends WebSocketListener {

    private final WebSocketBackendClient owner;

    private final String protocolName = "WEBSOCKET";

    public WebSocketEventListener(WebSocketBackendClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        if (owner.socketListener != this) return; // a socket of an earlier session
        owner.connected = false;
        owner.connecting = false;
        owner.webSocket = null;
        owner.noNetworkCallback = null;
        owner.cancelTimeout();
        if (code == 1000) owner.onPeerClosed();
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (owner.socketListener != this) return; // a socket of an earlier session
        IDnowOrchestrator.getInstance().stopService();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        if (owner.socketListener != this) return; // the next session began while this one slept
        owner.connected = false;
        owner.connecting = false;

        if (!owner.closedByUser) owner.connect();
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString message) {
        if (owner.socketListener != this) return; // a socket of an earlier session
        //the bytes received should not be empty
        if (message.size() == 0 || message.toByteArray() == null) return;
        byte[] data = message.toByteArray();
        owner.cancelTimeout();

        for (int i = 0; i < owner.listeners.size(); i++) {
            owner.listeners.get(i).onMessage(data);
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        // The socket and connected are set before listeners run, so requests sent from onConnected
        // go out over this socket.
        if (owner.socketListener != this) return; // a socket of an earlier session
        owner.webSocket = webSocket;
        owner.connected = true;
        for (int i = 0; i < owner.listeners.size(); i++) {
            owner.listeners.get(i).onConnected();
        }
    }
}
