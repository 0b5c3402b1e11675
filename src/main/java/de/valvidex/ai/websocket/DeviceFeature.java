/*
 * A list of these goes into StartRequest.Data through RequestFactory.createStartRequest.
 */
package de.valvidex.ai.websocket;

/**
 * Features the device offers to the server in the start request.
 */
public enum DeviceFeature {
  SECURITY_FEATURE_RECORDING,
  LIVENESS_RECORDING,
  OTP_AUTH,
  NFC,
  EMIRATES_NFC
}
