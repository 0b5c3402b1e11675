package de.valvidex.ai.websocket.otpauth;

/**
 * The outcome of an ENTER_OTP request, for a confirmation (OTP_*) or a resend (RESEND_*).
 */
public enum OtpAuthResult {
  OTP_DONE,
  OTP_FAILED,
  OTP_MAX_TRIES,
  RESEND_DONE,
  RESEND_FAILED,
  RESEND_MAX_TRIES
}
