/*
 * Defines two callbacks that an implementer must supply, one for each direction of the network
 * change.
 */
package de.valvidex.core.network;

/**
 * Told by the ident activity, on the main thread, when the device's network comes back or is lost,
 * so the shown screen can enable or disable its actions.
 */
public interface ConnectionListener {

    void onConnected();

    void onDisconnected();
}
