/*
 * Reads the answer to ESIGNING_GET_APPROVAL_PHRASES into nested objects: Data holds two lists,
 * each ApprovalPhrase maps role keys to ApprovalLink values, and each Document wraps one encoded
 * file. Jackson builds every level through its own creator, and ignoreUnknown on each class lets
 * extra keys pass at any depth. Nothing is decoded or checked here; the Base64 strings stay text
 * until a caller decodes them.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;
import java.util.Map;

/**
 * Answer to the approval phrases request: the phrases the user approves, with their links, and
 * the documents to sign.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningGetApprovalPhrasesResponse extends WebSocketResponse<EsigningGetApprovalPhrasesResponse.Data> {
  public EsigningGetApprovalPhrasesResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here, not read from the frame.
    super(id, Command.ESIGNING_GET_APPROVAL_PHRASES, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * Kept in the server's order; null when the key is missing.
     */
    private final List<ApprovalPhrase> approvalPhrases;
    /**
     * Kept in the server's order, like approvalPhrases; the getter returns this same list.
     */
    private final List<Document> documents;

    @JsonCreator
    public Data(
        @JsonProperty("approvalPhrases") List<ApprovalPhrase> approvalPhrases,
        @JsonProperty("documents") List<Document> documents) {
      this.approvalPhrases = approvalPhrases;
      this.documents = documents;
    }

    public List<ApprovalPhrase> getApprovalPhrases() {
      return approvalPhrases;
    }

    public List<Document> getDocuments() {
      return documents;
    }

    /**
     * A phrase the user approves; its links are keyed by their role ("gtu", "privacy", ...).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApprovalPhrase {
      private final String translatedText;
      /**
       * Keys come straight from the frame's links object, so a lookup by a role the server did not
       * send returns null.
       */
      private final Map<String, ApprovalLink> links;

      @JsonCreator
      public ApprovalPhrase(
          @JsonProperty("translatedText") String translatedText,
          @JsonProperty("links") Map<String, ApprovalLink> links) {
        this.translatedText = translatedText;
        this.links = links;
      }

      public String getTranslatedText() {
        return translatedText;
      }

      public Map<String, ApprovalLink> getLinks() {
        return links;
      }
    }

    /**
     * A link inside a phrase: its text, its address and the linked document, Base64 encoded.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApprovalLink {
      private final String translatedText;
      private final String link;
      /**
       * Base64 text, not bytes. Decoding, for example with java.util.Base64, is left to the
       * caller, and a missing key leaves null.
       */
      private final String binaryBase64Content;

      @JsonCreator
      public ApprovalLink(
          @JsonProperty("translatedText") String translatedText,
          @JsonProperty("link") String link,
          @JsonProperty("binaryBase64Content") String binaryBase64Content) {
        this.translatedText = translatedText;
        this.link = link;
        this.binaryBase64Content = binaryBase64Content;
      }

      public String getTranslatedText() {
        return translatedText;
      }

      public String getLink() {
        return link;
      }

      public String getBinaryBase64Content() {
        return binaryBase64Content;
      }
    }

    /**
     * A document to sign, Base64 encoded.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Document {
      /**
       * Same encoding as the ApprovalLink content. With no name or link field, a document is told
       * apart only by its list position.
       */
      private final String binaryBase64Content;

      @JsonCreator
      public Document(
          @JsonProperty("binaryBase64Content") String binaryBase64Content) {
        this.binaryBase64Content = binaryBase64Content;
      }

      public String getBinaryBase64Content() {
        return binaryBase64Content;
      }
    }
  }
}
