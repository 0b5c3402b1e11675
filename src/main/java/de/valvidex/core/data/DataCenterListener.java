/*
 * Callback with no arguments, so the listener must fetch the new data itself.
 */
package de.valvidex.core.data;

/**
 * Told by DataCenter.notifyListeners that new data of its service is available.
 */
public interface DataCenterListener
{
    void dataCenterNotify();
}
