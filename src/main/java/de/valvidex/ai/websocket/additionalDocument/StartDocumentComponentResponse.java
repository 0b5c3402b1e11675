/*
 * Reads the answer to START_DOCUMENT_COMPONENT. Jackson builds the nested Data from the data
 * block, and each element of its userInputFields list becomes a UserInputField through that
 * class's own creator, including any dropdown options.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;

/**
 * Answer to the start of the additional-document component: the document type asked for and the
 * fields the user fills in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDocumentComponentResponse extends WebSocketResponse<StartDocumentComponentResponse.Data> {
  public StartDocumentComponentResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here rather than read.
    super(id, Command.START_DOCUMENT_COMPONENT, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * Kept as the text sent; nothing here checks it against known types.
     */
    private final String documentType;
    /**
     * Kept as given: null when the key is absent, and empty when the server sends an empty list.
     */
    private final List<UserInputField> userInputFields;

    @JsonCreator
    public Data(
        @JsonProperty("documentType") String documentType,
        @JsonProperty("userInputFields") List<UserInputField> userInputFields) {
      this.documentType = documentType;
      this.userInputFields = userInputFields;
    }

    public String getDocumentType() {
      return documentType;
    }

    public List<UserInputField> getUserInputFields() {
      return userInputFields;
    }
  }
}
