/*
 * Callback that receives a primary and a secondary Frame together.
 */
package de.valvidex.core.data;

public interface SecurityFrameListener
{
    void onSecurityFrameAvailable(Frame primaryFrame, Frame secondaryFrame);
}
