/*
 * Reads a card's public data over NFC through an external toolkit that is reached only by
 * reflection on classes loaded by name. A process-wide singleton owns a HandlerThread: initialize
 * posts toolkit construction to it, and readTag posts the card read there. The start notice,
 * result and errors are then posted to the main looper for the ReadCallback. Static AtomicBoolean
 * flags stop repeated initialization and overlapping reads. A successful read leaves its XML in
 * xmlResult. Call order: set configured and entries, initialize, readTag, then release. Static
 * helpers manage the toolkit's cache directory and check classification responses.
 */
package de.valvidex.core.util;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.core.dto.SessionConfigHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToolkitManager {
    /**
     * Supplies the 40-byte nonce that is generated fresh for each read.
     */
    private final SecureRandom random;
    private static ToolkitManager instance = null;

    /**
     * Set when initialization is posted and cleared when it finishes, whether it succeeds or
     * fails.
     */
    private static final AtomicBoolean initInProgress = new AtomicBoolean(false);
    /**
     * Set by readTag and cleared by readCard on each path, so only one read is queued at a time.
     */
    private static final AtomicBoolean readInProgress = new AtomicBoolean(false);
    /**
     * Changed only by the static setters and by release; nothing in this class reads it.
     */
    private static final AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Typed as Object because the toolkit classes are available only through reflection; both
     * fields are used on the worker thread and cleared by release.
     */
    private Object toolkit = null;
    private Object cardReader = null;
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Written on the main thread by handleReadResult after a successful read.
     */
    public String xmlResult = null;

    /**
     * isAvailable needs configured to be true and entries to be non-empty.
     */
    public boolean configured = false;
    public List<String> entries = new ArrayList<>();

    /**
     * The worker thread starts at construction and runs until release.
     */
    private ToolkitManager() {
        workerThread = new HandlerThread("ToolkitThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        this.random = new SecureRandom();
    }

    public interface ReadCallback {
        void onReadingStarted();
        void onSuccess();
        void onError(String message);
    }

    /**
     * After release has cleared instance, the next call builds a fresh manager with a new worker
     * thread and an unconfigured state.
     */
    public static synchronized ToolkitManager getInstance() {
        if (instance == null) {
            instance = new ToolkitManager();
        }
        return instance;
    }

    /**
     * Copies the stream into the toolkit directory in 4 KiB chunks and closes the input stream
     * either way. It returns false for any exception, including a failure to close, which the
     * outer catch handles.
     */
    public static boolean writeFile(Context context, InputStream in, String fileName) {
        try {
            File output = new File(getToolkitDirectory(context), fileName);
            OutputStream outStream = null;
            try {
                byte[] buffer = new byte[4 * 1024];
                outStream = new FileOutputStream(output);
                for (int bytesRead; (bytesRead = in.read(buffer)) != -1; ) {
                    outStream.write(buffer, 0, bytesRead);
                }
                outStream.flush();
            }
            catch (Exception e) {
                return false;
            }
            finally
            {
                if (in != null)
                    in.close();
                if (outStream != null)
                    outStream.close();
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the first classification's code starts with "AE"; a null anywhere in
     * the chain, or an empty list, gives false.
     */
    public static boolean isAeClassified(ClassificationResponse response) {
        if ( response != null && response.getData() != null && response.getData().getClassifications() != null
                && response.getData().getClassifications().size() > 0 &&
                response.getData().getClassifications().get(0) != null ) {
            String docType = response.getData().getClassifications().get(0).getClassification();
            if (docType != null && docType.startsWith("AE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread; outcomes are handed to the main thread through posted lambdas.
     */
    private void readCard(Tag tag, ReadCallback callback) {
        try
        {
            // A reader still connected from an earlier read is disconnected before the toolkit is
            // bound to the new tag.
            if (cardReader != null) {
                Method isConnectedMethod = cardReader.getClass().getMethod("isConnected");
                Method disconnectMethod = cardReader.getClass().getMethod("disconnect");
                Boolean isConnected = (Boolean) isConnectedMethod.invoke(cardReader);
                if (isConnected != null && isConnected)
                    disconnectMethod.invoke(cardReader);
            }

            Method setNfcModeMethod = toolkit.getClass().getMethod("setNfcMode", Object.class);
            setNfcModeMethod.invoke(toolkit, tag);

            // Only the first listed reader is used; when none is listed, a reader kept from an
            // earlier read is reused, and if there is none the null result becomes a generic
            // error.
            Object[] readersList = (Object[]) toolkit.getClass().getMethod("listReaders").invoke(toolkit);
            if (readersList != null && readersList.length > 0) {
                Class<?> cardReaderClass = Class.forName("ae.emiratesid.idcard.toolkit.CardReader");
                Method cardReaderNameMethod =  cardReaderClass.getMethod("getName");
                cardReader = cardReaderClass.getConstructor(String.class).newInstance(cardReaderNameMethod.invoke(readersList[0]));
            }

            if (cardReader != null) {
                cardReader.getClass().getMethod("connect").invoke(cardReader);
                Method setNfcAuthenticationParamsMethod = cardReader.getClass().getMethod("setNfcAuthenticationParameters", String.class, String.class, String.class);
                // Authentication uses the card number, birthday and expiry date stored in
                // SessionConfigHolder.
                setNfcAuthenticationParamsMethod.invoke(cardReader, SessionConfigHolder.getInstance().emiratesCardNumber, SessionConfigHolder.getInstance().emiratesBirthday, SessionConfigHolder.getInstance().emiratesExpiryDate);

                Method readPublicDataMethod = cardReader.getClass().getMethod("readPublicData", String.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
                // 40 random bytes encode to 56 Base64 characters, because ceil(40 / 3) = 14 groups
                // of 4, and NO_WRAP keeps them on one line.
                byte[] nonce = new byte[40];
                random.nextBytes(nonce);
                Object result = readPublicDataMethod.invoke(cardReader, Base64.encodeToString(nonce, Base64.NO_WRAP), true, true, true, true, true);
                runOnMainThread(() -> handleReadResult(callback, result));
            } else {
                runOnMainThread(() -> handleReadResult(callback, null));
            }
            // Cleared on the worker right after the result is posted, so a new readTag can be
            // accepted before the main thread has delivered this result.
            readInProgress.set(false);
            if (cardReader != null) {
                cardReader.getClass().getMethod("disconnect").invoke(cardReader);
            }
        }
        catch (Exception e) {
            // Reflective calls wrap the toolkit's own exceptions in InvocationTargetException,
            // which handleReadError unwraps.
            runOnMainThread(() -> handleReadError(callback, e));
            readInProgress.set(false);
        }
    }

    /**
     * Deletes every regular file in the toolkit directory except .log files and leaves
     * subdirectories alone. A deletion error is only printed. It returns the mkdirs result when
     * the directory had to be created, and true otherwise.
     */
    public static boolean cleanCacheDirectory(Context context) {
        File file = new File(getToolkitDirectory(context));
        try {
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File entry : files) {
                        if (entry.isFile()) {
                            if (!entry.getName().endsWith(".log"))
                                entry.delete();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Runs on the main thread. The status is compared by identity with the toolkit's SUCCESS enum
     * constant, and any reflection failure gives the same generic localized message as a failed
     * read.
     */
    private void handleReadResult(ReadCallback callback, Object result) {
        if (callback != null) {
            try {
                @SuppressWarnings("unchecked")
                Enum<?> success = Enum.valueOf((Class) Class.forName("ae.emiratesid.idcard.toolkit.datamodel.ResponseStatus"), "SUCCESS");
                if (result != null) {
                    if (result.getClass().getMethod("getResponseStatus").invoke(result) == success) {
                        xmlResult = (String) result.getClass().getMethod("toXmlString").invoke(result);
                        callback.onSuccess();
                    } else {
                        callback.onError(Localization.lookup("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
                    }
                } else {
                    callback.onError(Localization.lookup("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
                }
            }
            catch (Exception e) {
                callback.onError(Localization.lookup("idnow.platform.nfc.uae.errorPopup.message.generic", "Error reading tag. Please try again."));
            }
        }
    }

    /**
     * Only an InvocationTargetException whose cause is exactly the toolkit exception class, not a
     * subclass, gets a specific message.
     */
    private static void handleReadError(ReadCallback callback, Exception e) {
        if (callback != null) {
            String errorMessage = "Error reading tag. Please try again.";
            try {
                if (e instanceof InvocationTargetException) {
                    Throwable cause = ((InvocationTargetException) e).getTargetException();

                    Class<?> toolkitExceptionClass = Class.forName("ae.emiratesid.idcard.toolkit.ToolkitException");
                    if (cause.getClass() == toolkitExceptionClass) {
                        Long errorCode = (Long) toolkitExceptionClass.getMethod("getCode").invoke(cause);

                        // The error code selects the localization key; when the lookup returns
                        // null, an empty string or just the code itself, the message is built from
                        // the cause text and the code.
                        String localizedMessage = Localization.getLocalizedName("idnow.platform.nfc.uae.errorPopup.message." + errorCode);
                        if (localizedMessage == null || localizedMessage.isEmpty() || localizedMessage.equals(errorCode.toString()))
                            localizedMessage = "Error reading tag.\n" + cause.getMessage() + "\nCODE = " + errorCode;
                        errorMessage = localizedMessage;
                    }
                }
            }
            catch (Exception ignored) { }
            callback.onError(errorMessage);
        }
    }

    private static String getToolkitDirectory(Context context) {
        // The trailing slash lets file names be appended directly.
        return context.getExternalCacheDir().getAbsolutePath() + "/EIDAToolkit/";
    }

    private void initToolkit(Context context) {
        try {
            Class<?> toolkitClass = Class.forName("ae.emiratesid.idcard.toolkit.Toolkit");
            Constructor<?> toolkitConstructor = toolkitClass.getConstructor(boolean.class, String.class, Object.class);

            String dir = getToolkitDirectory(context);
            // The config and log directories both point at the toolkit cache directory, and
            // plugins are loaded from the app's native library directory.
            String cfg = "config_directory = " + dir + "\nlog_directory = " + dir + "\nread_publicdata_offline = true\nplugin_directory_path = " + context.getApplicationInfo().nativeLibraryDir;
            toolkit = toolkitConstructor.newInstance(true, cfg, context);
            initInProgress.set(false);
        }
        catch (Exception e) {
            // Clearing the flag after a failure, while toolkit is still null, lets a later
            // initialize call try again.
            initInProgress.set(false);
            e.printStackTrace();
        }

    }

    private static boolean isToolkitAvailable() {
        try {
            Class.forName("ae.emiratesid.idcard.toolkit.Toolkit");
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing when the manager is unavailable, the toolkit already exists or initialization
     * is already queued; it returns without waiting.
     */
    public final void initialize(Context context) {
        if (!isAvailable())
            return;
        if (toolkit == null && !initInProgress.get()) {
            initInProgress.set(true);
            workerHandler.post(() -> initToolkit(context));
        }
    }

    /**
     * When the manager is unavailable, onError is called at once on the caller's thread, so
     * callback must not be null there. An overlapping read, or a call made before the toolkit
     * exists, returns with no callback at all.
     */
    public final void readTag(Tag tag, ReadCallback callback) {
        if (!isAvailable()) {
            callback.onError("NFC library is missing");
            return;
        }

        if (readInProgress.get())
            return;

        if (toolkit != null) {
            readInProgress.set(true);
            // Posted before the read is queued, so onReadingStarted reaches the main thread ahead of the
            // result or error post.
            runOnMainThread(() -> notifyStart(callback));
            workerHandler.post(() -> readCard(tag, callback));
        }
    }

    /**
     * Disconnects the reader, cleans up the toolkit, stops the worker thread with quitSafely,
     * resets every flag and drops the singleton; a failure while disconnecting or cleaning up is
     * only printed.
     */
    public final void release() {
        if (cardReader != null) {
            try {
                Method isConnectedMethod = cardReader.getClass().getMethod("isConnected");
                Boolean isConnected = (Boolean) isConnectedMethod.invoke(cardReader);
                if (isConnected) {
                    Method disconnectMethod = cardReader.getClass().getMethod("disconnect");
                    disconnectMethod.invoke(cardReader);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (toolkit != null) {
            try {
                Method cleanupMethod = toolkit.getClass().getMethod("cleanup");
                cleanupMethod.invoke(toolkit);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        cardReader = null;
        if (workerThread != null)
            workerThread.quitSafely();
        workerHandler = null;
        workerThread = null;
        toolkit = null;
        xmlResult = null;
        initInProgress.set(false);
        readInProgress.set(false);
        ready.set(false);
        instance = null;
    }

    private static void notifyStart(ReadCallback callback) {
        if (callback != null)
            callback.onReadingStarted();
    }

    /**
     * Each call builds a new Handler on the main looper.
     */
    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isReady() {
        return ready.get();
    }

    public static void setReady() {
        ready.set(true);
    }

    public static void clearReady() {
        ready.set(false);
    }

    /**
     * All three conditions must hold: configured is set, entries is non-empty and the toolkit
     * class can be loaded.
     */
    public final boolean isAvailable() {
        return configured && !entries.isEmpty() && isToolkitAvailable();
    }

    /**
     * Never returns null: it gives "" before a successful read and after release.
     */
    public final String getXmlResult() {
        if (xmlResult != null)
            return xmlResult;
        return "";
    }
}
