/*
 * Parses the OCR answer. Jackson builds Data from the "data" object, with the fields read, a
 * success flag and a document number, and the constructor fixes the command to OCR.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;

/**
 * Answer to an OCR request: the fields read, whether reading succeeded and the document number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrResponse extends WebSocketResponse<OcrResponse.Data> {
  public OcrResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    super(id, Command.OCR, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * Null under Jackson's defaults when the field is absent, and returned without a copy.
     */
    private final List<OcrResult> ocrResults;
    /**
     * A primitive, so a missing "ocrSuccess" reads as false. Nothing here ties the flag to whether
     * ocrResults is empty.
     */
    private final boolean ocrSuccess;
    /**
     * Null when absent; kept as the raw string.
     */
    private final String documentNumber;

    @JsonCreator
    public Data(
        @JsonProperty("ocrResults") List<OcrResult> ocrResults,
        @JsonProperty("ocrSuccess") boolean ocrSuccess,
        @JsonProperty("documentNumber") String documentNumber) {
      this.ocrResults = ocrResults;
      this.ocrSuccess = ocrSuccess;
      this.documentNumber = documentNumber;
    }

    public List<OcrResult> getOcrResults() {
      return ocrResults;
    }

    public boolean isOcrSuccess() {
      return ocrSuccess;
    }

    public String getDocumentNumber() {
      return documentNumber;
    }
  }
}
