/*
 * Base activity that finishes itself unless the orchestrator holds a result listener, activity,
 * config and app context. It shows at most one non-cancelable error dialog at a time. It also
 * registers a subclass-supplied network callback for internet-capable networks: the callback must
 * be set with setNetworkCallback and onCreate must have run before startNetworkMonitoring does
 * anything, with stopNetworkMonitoring as its counterpart.
 */
package de.valvidex.core.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.render.StringIds;

public abstract class BaseActivity extends AppCompatActivity {

    private AlertDialog alertDialog;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public final void showErrorDialog(String errorMessage) {
        // A dialog still on screen blocks a new one, so a second error is dropped rather than
        // stacked.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        // A finishing activity gets no dialog, since its window may already be going away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage).setCancelable(false).setPositiveButton(getResources().getString(StringIds.dismissButtonLabel), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    protected final void startNetworkMonitoring() {
        // Before onCreate or before a callback is set this is a no-op.
        if (connectivityManager != null && networkCallback != null) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    protected final void stopNetworkMonitoring() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                // Android throws IllegalArgumentException for a callback that was never
                // registered, so the catch lets stop run without a prior start.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        boolean sdkInitialized =
                orchestrator.resultListener != null && orchestrator.activity != null && IDnowOrchestrator.config != null && IDnowOrchestrator.appContext != null;

        if (!sdkInitialized) {

            // finish only schedules the close, so onCreate still continues and must still call
            // super.onCreate.
            finish();
        }
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected final void setNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }
}
