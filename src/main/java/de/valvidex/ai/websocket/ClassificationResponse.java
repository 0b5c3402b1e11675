/*
 * Reads the server's classification answer. Jackson first builds the nested Data from the "data"
 * object, then passes it with the envelope fields to the constructor, which fixes the command to
 * CLASSIFICATION whatever the JSON says.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;
import java.util.Map;

/**
 * Answer to a classification request: the document classes recognised, best first, and the
 * document types each country allows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassificationResponse extends WebSocketResponse<ClassificationResponse.Data> {
  public ClassificationResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // No command is read from the message; the class decides it, so this type must only be used
    // for classification answers.
    super(id, Command.CLASSIFICATION, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * Under Jackson's defaults a missing list or map arrives as null, so callers should check
     * before iterating.
     */
    private final List<ClassificationResult> classifications;
    private final Map<String, DocumentOption> documentOptions;

    @JsonCreator
    public Data(
        @JsonProperty("classifications") List<ClassificationResult> classifications,
        @JsonProperty("documentOptions") Map<String, DocumentOption> documentOptions) {
      this.classifications = classifications;
      this.documentOptions = documentOptions;
    }

    /**
     * Returned without a copy, so callers share the list Jackson built.
     */
    public List<ClassificationResult> getClassifications() {
      return classifications;
    }

    public Map<String, DocumentOption> getDocumentOptions() {
      return documentOptions;
    }
  }
}
