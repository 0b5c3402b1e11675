// Stand-in for the Emirates ID card toolkit (ae.emiratesid.idcard.toolkit.Toolkit), which is not
// available here. It reads the "key = value" configuration it is built with, needs the configuration
// directory to exist, and offers the NFC tag set through setNfcMode as the one card reader.
package ae.emiratesid.idcard.toolkit;

import android.nfc.Tag;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Toolkit {
    /**
     * Tags by reader name, so a CardReader made from a listed name reaches its card.
     */
    static final Map<String, Tag> readers = new ConcurrentHashMap<>();

    private final Map<String, String> config = new HashMap<>();
    private String readerName;

    public Toolkit(boolean inProcess, String configText, Object context) throws ToolkitException {
        for (String line : configText.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        String configDirectory = config.get("config_directory");
        if (configDirectory == null || !new File(configDirectory).isDirectory()) {
            throw new ToolkitException(1, "Configuration directory not found: " + configDirectory);
        }
    }

    public void setNfcMode(Object tag) {
        if (readerName != null) {
            readers.remove(readerName);
        }
        readerName = "NFC " + CardReader.toHex(((Tag) tag).getId());
        readers.put(readerName, (Tag) tag);
    }

    public Object[] listReaders() {
        return readerName == null ? new CardReader[0] : new CardReader[]{new CardReader(readerName)};
    }

    public void cleanup() {
        if (readerName != null) {
            readers.remove(readerName);
        }
        readerName = null;
    }
}
