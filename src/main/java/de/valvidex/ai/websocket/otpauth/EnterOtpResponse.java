/*
 * Describes the ENTER_OTP reply, which carries the OTP authentication result and the session state
 * to switch to next, read from the "next_state" key. The outer type is declared over DataPayload,
 * but the constructor only accepts this file's Data.
 */
package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterOtpResponse extends WebSocketResponse<DataPayload> {
  public EnterOtpResponse(
      @JsonProperty("id") int id,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // As in the request, the command and the current protocol version come from code rather than
    // from the JSON.
    super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    private final OtpAuthResult otpAuthResult;

    @JsonCreator
    public Data(@JsonProperty("otpAuthResult") OtpAuthResult otpAuthResult) {
      this.otpAuthResult = otpAuthResult;
    }

    public OtpAuthResult getOtpAuthResult() {
      return otpAuthResult;
    }

    @Override
    public String toString() {
      return "Data{" + "otpAuthResult=" + otpAuthResult + '}';
    }
  }
}
