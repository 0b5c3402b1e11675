/*
 * Describes an ENTER_OTP request as Jackson reads it from JSON. The keys id, token, state and data
 * feed the constructor, and the nested Data payload holds the OTP operation and the entered code.
 * Unknown JSON keys are ignored at both levels.
 */
package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterOtpRequest extends WebSocketRequest<EnterOtpRequest.Data> {
  public EnterOtpRequest(
      @JsonProperty("id") int id,
      @JsonProperty("token") String token,
      @JsonProperty("state") SessionState currentState,
      @JsonProperty("data") Data data) {
    // The command is fixed to ENTER_OTP and the version is taken from Version.getCurrent() when
    // the object is built, so neither value is read from the incoming JSON.
    super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, currentState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final OtpAuthOperation otpAuthOperation;
    private final String otpCode;

    /**
     * Jackson builds the payload through this constructor. A missing key leaves that field null.
     */
    @JsonCreator
    public Data(
        @JsonProperty("otpAuthOperation") OtpAuthOperation otpAuthOperation,
        @JsonProperty("otpCode") String otpCode) {
      this.otpAuthOperation = otpAuthOperation;
      this.otpCode = otpCode;
    }

    public OtpAuthOperation getOtpAuthOperation() {
      return otpAuthOperation;
    }

    public String getOtpCode() {
      return otpCode;
    }

    @Override
    public String toString() {
      return "Data{"
          + "otpAuthOperation='"
          + otpAuthOperation
          + '\''
          + ','
          + "otpCode='"
          + otpCode
          + '\''
          + '}';
    }
  }
}
