package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import okhttp3.e0;
import okhttp3.i0;
import okhttp3.j0;

public final class WebSocketEventListener extends j0 {

    private final WebSocketBackendClient owner;

    private final String protocolName = "WEBSOCKET";

    public WebSocketEventListener(WebSocketBackendClient owner) {
        this.owner = owner;
    }

    @Override
    public final void a(i0 webSocket, int code, String reason) {
        super.a(webSocket, code, reason);
        owner.connected = false;
        owner.connecting = false;
        owner.webSocket = null;
        owner.noNetworkCallback = null;
        owner.cancelTimeout();
        if (code == 1000) owner.onPeerClosed();
    }

    @Override
    public final void b(i0 webSocket, int code, String reason) {
        webSocket.h(1000, null);
    }

    @Override
    public final void c(i0 webSocket, Throwable t, e0 response) {
        t.getMessage();
        IDnowOrchestrator.getInstance().stopService();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.getMessage();
        }

        owner.connected = false;
        owner.connecting = false;

        if (!owner.closedByUser) owner.flush();
    }

    @Override
    public final void d(i0 webSocket, String text) {
    }

    @Override
    public final void e(i0 webSocket, okio.f message) {
        //the bytes received should not be empty
        if (message.z() == 0 || message.D() == null) return;
        byte[] data = message.D();
        owner.cancelTimeout();

        for (int i = 0; i < owner.listeners.size(); i++) {
            owner.listeners.get(i).onMessage(data);
        }
    }

    @Override
    public final void f(i0 webSocket, e0 response) {
        // connected is set before listeners run, so requests sent from onConnected pass the
        // connected check in sendRequest.
        owner.connected = true;
        for (int i = 0; i < owner.listeners.size(); i++) {
            owner.listeners.get(i).onConnected();
        }
    }
}
