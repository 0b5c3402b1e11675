package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the start of the NFC component: the document data the chip is opened with and the
 * OAuth token for the chip reader.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartNfcComponentResponse extends WebSocketResponse<StartNfcComponentResponse.Data> {
  public StartNfcComponentResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    super(id, Command.START_NFC_COMPONENT, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final String documentType;
    private final String documentNumber;
    private final String expiryDate;
    private final String documentCode;
    private final String issuingCountry;
    private final String birthday;
    private final String oauthToken;

    @JsonCreator
    public Data(
        @JsonProperty("documentType") String documentType,
        @JsonProperty("documentNumber") String documentNumber,
        @JsonProperty("expiryDate") String expiryDate,
        @JsonProperty("documentCode") String documentCode,
        @JsonProperty("issuingCountry") String issuingCountry,
        @JsonProperty("birthday") String birthday,
        @JsonProperty("oauthToken") String oauthToken) {
      this.documentType = documentType;
      this.documentNumber = documentNumber;
      this.expiryDate = expiryDate;
      this.documentCode = documentCode;
      this.issuingCountry = issuingCountry;
      this.birthday = birthday;
      this.oauthToken = oauthToken;
    }

    public String getDocumentType() {
      return documentType;
    }

    public String getDocumentNumber() {
      return documentNumber;
    }

    public String getExpiryDate() {
      return expiryDate;
    }

    public String getDocumentCode() {
      return documentCode;
    }

    public String getIssuingCountry() {
      return issuingCountry;
    }

    public String getBirthday() {
      return birthday;
    }

    public String getOauthToken() {
      return oauthToken;
    }
  }
}
