// Stand-in for ReadID's step screen (ReadID is not served), opened by ReadID.createIntent. The screen
// is not drawn. An MRZ comes from the camera and a chip session from the NFC chip, both devices, so
// what a step read is handed to the running screen by a test or an example: onMRZRead or onNFCRead
// ends the step with that result, onError ends it cancelled and keeps the error. The configuration's
// tracker is told when the step's screen starts and finishes.
package com.readid.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.readid.core.configuration.Configuration;
import com.readid.core.events.ReadIDEvent;
import com.readid.core.results.NFCAccessKey;
import com.readid.core.results.NFCChipSupport;
import com.readid.mrz.results.MRZResult;
import com.readid.nfc.results.NFCResult;

import java.io.Serializable;

import nl.innovalor.mrtd.model.ReadIDSession;
import nl.innovalor.ocr.engine.mrz.MRZData;

public class ReadIDActivity extends Activity {
    static final String EXTRA_RESULT = "com.readid.core.result";

    private static Configuration pendingConfiguration;
    private static String pendingStep;

    private Configuration configuration;
    private String step;

    /** The configuration and the step ("mrz" or "nfc") of the screen opened next. */
    static synchronized void prepare(Configuration configuration, String step) {
        pendingConfiguration = configuration;
        pendingStep = step;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (ReadIDActivity.class) {
            configuration = pendingConfiguration;
            step = pendingStep;
        }
        configuration.getReadIDTracker().trackEvent(new ReadIDEvent(step + "_started"));
    }

    /** The configuration this step was opened with. */
    public Configuration getConfiguration() {
        return configuration;
    }

    /** What the MRZ step read from the document: its MRZ, the chip's access key and whether the chip can be read. */
    public void onMRZRead(String mrz, NFCAccessKey accessKey, NFCChipSupport chipSupport) {
        end(RESULT_OK, new MRZResult(new MRZData(mrz), accessKey, chipSupport));
    }

    /** What the NFC step read: the id of the session in which the chip's data was verified. */
    public void onNFCRead(String sessionId) {
        end(RESULT_OK, new NFCResult(new ReadIDSession(sessionId)));
    }

    /** The step failed: the error is kept until ReadID.clearAllData and the step ends cancelled. */
    public void onError(String name, Object error) {
        ReadID.errors.put(name, error);
        end(RESULT_CANCELED, null);
    }

    private void end(int resultCode, Serializable result) {
        configuration.getReadIDTracker().trackEvent(new ReadIDEvent(step + "_finished"));
        setResult(resultCode, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
