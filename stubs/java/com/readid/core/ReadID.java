// Stand-in for ReadID's com.readid.core.ReadID (not served): the entry to its MRZ and NFC steps. An
// intent opens the stand-in step screen with the configurations given; a step's result is read back
// from the screen's result intent, and the errors of the last step are kept until clearAllData.
package com.readid.core;

import android.content.Context;
import android.content.Intent;

import com.readid.core.configuration.Configuration;
import com.readid.core.configuration.MRZConfiguration;
import com.readid.core.configuration.NFCConfiguration;

import java.util.HashMap;
import java.util.Map;

public final class ReadID {
    static final Map<String, Object> errors = new HashMap<>();

    private ReadID() {
    }

    /** The MRZ step when mrz is given, else the NFC step with nfc. */
    public static Intent createIntent(Context context, Configuration configuration, MRZConfiguration mrz,
                                      NFCConfiguration nfc) {
        ReadIDActivity.prepare(configuration, mrz != null ? "mrz" : "nfc");
        return new Intent(context, ReadIDActivity.class);
    }

    /** The step's result of the given type from the screen's result intent, or null. */
    public static <T> T getResult(Class<T> type, Intent data) {
        Object result = data == null ? null : data.getSerializableExtra(ReadIDActivity.EXTRA_RESULT);
        return type.isInstance(result) ? type.cast(result) : null;
    }

    public static Map<String, Object> getErrors() {
        return errors;
    }

    public static void clearAllData() {
        errors.clear();
    }
}
