/*
 * Written and read by constant name, both in manual classification requests and in DocumentOption
 * lists.
 */
package de.valvidex.ai.websocket;

/**
 * The kinds of identity document; the "_PAPER" kinds are the paper versions of their card.
 */
public enum DocumentType {
  IDCARD,
  IDCARD_PAPER,
  PASSPORT,
  DRIVERS_LICENSE,
  DRIVERS_LICENSE_PAPER,
  RESIDENCE_PERMIT,
  RESIDENCE_PERMIT_PAPER
}
