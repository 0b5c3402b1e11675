package de.valvidex.core.data.easyrs.tools.base;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

/**
 * Keeps a RenderScript context, its input allocation and that allocation's pixel element together.
 */
public final class RenderScriptBundle
{
    // Hold the rendering script
    public final RenderScript renderScript;
    // Hold the allocation
    public final Allocation input;
    // Hold the element bundle that describes a pixel
    public final Element element;

    /**
     * The parameters are stored in this order: context, input allocation, element.
     */
    public RenderScriptBundle(RenderScript renderScript, Allocation input, Element element)
    {
        this.renderScript = renderScript;
        this.input = input;
        this.element = element;
    }
}
