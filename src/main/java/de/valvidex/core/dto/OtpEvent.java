/*
 * Stores the operation and the code together, as given and unchecked, in an immutable Params
 * payload; whether the code is used depends on the operation the step reads.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

/**
 * An OTP step: confirm the entered code or ask for a new one.
 */
public class OtpEvent extends StateEvent<OtpEvent.Params> {

    public OtpEvent(SessionState state, OtpAuthOperation operation, String otpCode) {
        super(state, new Params(operation, otpCode));
    }

    public static class Params {
        public final OtpAuthOperation operation;
        public final String otpCode;

        Params(OtpAuthOperation operation, String otpCode) {
            this.operation = operation;
            this.otpCode = otpCode;
        }
    }
}
