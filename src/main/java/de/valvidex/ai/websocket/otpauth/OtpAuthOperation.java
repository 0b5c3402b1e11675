package de.valvidex.ai.websocket.otpauth;

/**
 * What an ENTER_OTP request asks for: check the entered code, or send a new one.
 */
public enum OtpAuthOperation {
  OTP_CONFIRM,
  OTP_RESEND
}
