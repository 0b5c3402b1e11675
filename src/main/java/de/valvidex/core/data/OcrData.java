/*
 * Holds a list of OcrResult values. The list starts as null.
 */
package de.valvidex.core.data;

import de.valvidex.ai.websocket.OcrResult;

import java.util.List;

public final class OcrData
{
    public List<OcrResult> ocrResults;
}
