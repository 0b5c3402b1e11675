/*
 * Copies R.string ids for connection and request error messages, a dismiss label and the resend
 * countdown. Several names are separate resources of similar meaning, such as connectionLost and
 * connection_lost, or noConnectionMessage and no_connection_message, so changing one text leaves
 * the other unchanged.
 */
package de.valvidex.render;

/**
 * Messages read through Resources.getString.
 */
public final class StringIds {
    public static final int connectionLost = R.string.connectionLost;
    public static final int connectionLostMessage = R.string.connectionLostMessage;
    public static final int connection_lost = R.string.connection_lost;
    public static final int dismissButtonLabel = R.string.dismissButtonLabel;
    public static final int identStartError = R.string.identStartError;
    public static final int idnow_connection_failed = R.string.idnow_connection_failed;
    public static final int invalidTransactionNumber = R.string.invalidTransactionNumber;
    public static final int networkErrorMessage = R.string.networkErrorMessage;
    public static final int noConnection = R.string.noConnection;
    public static final int noConnectionMessage = R.string.noConnectionMessage;
    public static final int noNetworkMessage = R.string.noNetworkMessage;
    public static final int no_connection_message = R.string.no_connection_message;
    public static final int requestFailedError = R.string.requestFailedError;
    public static final int resend_countdown = R.string.resend_countdown;
}
