/*
 * Reads the answer to START_EMIRATES_NFC_COMPONENT. Jackson calls the annotated constructor, and
 * the nested Data takes three strings from the data block through its own creator.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to the start of the Emirates NFC component: the card data the chip is opened with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartEmiratesNfcComponentResponse extends WebSocketResponse<StartEmiratesNfcComponentResponse.Data> {
  public StartEmiratesNfcComponentResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is pinned here, not read from the frame.
    super(id, Command.START_EMIRATES_NFC_COMPONENT, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    /**
     * Each of the three values is null when its key is missing from the data block.
     */
    private final String cardNumber;
    /**
     * Both dates stay the strings sent; their format is neither parsed nor checked here.
     */
    private final String birthday;
    private final String expiryDate;

    @JsonCreator
    public Data(
        @JsonProperty("cardNumber") String cardNumber,
        @JsonProperty("birthday") String birthday,
        @JsonProperty("expiryDate") String expiryDate) {
      this.cardNumber = cardNumber;
      this.birthday = birthday;
      this.expiryDate = expiryDate;
    }

    public String getCardNumber() {
      return cardNumber;
    }

    public String getBirthday() {
      return birthday;
    }

    public String getExpiryDate() {
      return expiryDate;
    }
  }
}
