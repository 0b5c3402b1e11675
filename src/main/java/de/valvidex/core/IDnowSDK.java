package de.valvidex.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import de.valvidex.core.network.NetworkCalls;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.BoolFlags;
import de.valvidex.render.StringIds;

/**
 * Holds the public API for the IDnow SDK.
 * The SDK uses singleton pattern so please use getInstance() to get the instance of the SDK
 */
public class IDnowSDK {
    /**
     * Volatile so the double-checked locking in getInstance() never hands another thread a partly
     * constructed instance.
     */
    private static volatile IDnowSDK instance;

    public static String trackingTag = "";

    private IDnowSDK() {
        // Blocks a second construction, for example through reflection, once the singleton exists.
        if (ValueChecks.isNotNull(instance)) {
            throw new RuntimeException("Use the getInstance method to get the instance of SDK");
        }

        // Load the tracking library unless the flag is set
        if (!BoolFlags.lockedFlag) {
            // Runs once per process in normal use, because getInstance() constructs at most one
            // instance.
            System.loadLibrary("idnow_tracking");
        }
    }

    /**
     * This returns the singleton instance of the SDK
     *
     * @return The current active instance of the SDK
     */
    @Keep
    public static IDnowSDK getInstance() {
        // check for null first for the fast path
        if (instance == null) {
            synchronized (IDnowSDK.class) {
                // check again inside the synchronized block before creating the instance
                if (instance == null) {
                    instance = new IDnowSDK();
                }
            }
        }

        return instance;
    }

    /**
     * The main call to start the IDnow SDK with the token of the identification transaction.
     *
     * @param token the TAN of the identification transaction
     * @param identResultListener callback to receive the status of the identification process
     * @see IDnowResultListener#onIdentResult(IDnowResult)
     */
    @Keep
    public void startIdent(String token, IDnowResultListener identResultListener) {
        // The public entry always runs with routedSession set to false.
        startIdent(token, Boolean.FALSE, identResultListener);
    }

    /**
     * @param token the TAN of the identification transaction
     * @param resultListener callback to receive the status of the identification process
     */
    @Keep
    private void startIdent(
            String token, Boolean routedSession, IDnowResultListener resultListener) {

        IDnowOrchestrator identOrchestrator = IDnowOrchestrator.getInstance();
        // The listener is set before the token check so the error result below reaches this
        // caller's listener.
        identOrchestrator.resultListener = resultListener;

        if (IDnowCommonUtils.transactionNumberInvalid(token)) {
            Context context = IDnowOrchestrator.getAppContext();
            // Without an application context an invalid token returns with no callback at all.
            if (context != null) {
                String message = context.getResources().getString(StringIds.invalidTransactionNumber);
                identOrchestrator.notifyResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, message));
            }
            return;
        }
        // The shared config takes the token only after it passed validation.
        IDnowOrchestrator.config.token = token;

        ClientInfoCallback clientInfoCallback =
          new ClientInfoCallback(identOrchestrator, routedSession);

        // Asynchronous: the outcome arrives through clientInfoCallback, not as a return value of
        // this method.
        NetworkCalls.enqueueCall(ServerEnvironment.createRestInterface().getInfo(token), clientInfoCallback);
    }

    /**
     * Used for initialization of the SDK.
     *
     * @param activity The activity used for initialization
     * @param config configuration for the SDK
     */
    @Keep
    public void initialize(
            Activity activity, IDnowConfig config) {
        IDnowOrchestrator.getInstance().initialize(activity, config);
    }

    /**
     * Callback interface which the user should implement to receive the ident result IDnowResult
     */
    @Keep
    public interface IDnowResultListener {
        void onIdentResult(IDnowResult result);
    }
}
