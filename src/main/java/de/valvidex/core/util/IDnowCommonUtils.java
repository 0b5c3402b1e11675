/*
 * Gathers static helpers for screen measurement, translated-text formatting, keyboard control,
 * font and tint styling, network checks, client-info assembly, transaction-number validation and
 * e-signing consent texts. setupApprovalPhrases drives the e-signing part. It fills link
 * placeholders in the response phrases and stores results and URLs in the shared
 * SessionConfigHolder. It also starts PdfDownloadTask instances, which decode embedded PDFs to app
 * files and finish their phrases on the main thread. Every task reports to the same
 * DownloadCallback, so one setup call can produce several callbacks. Button and input styling
 * reads the corner radius from AppConfig and converts it with dpToPx.
 */
package de.valvidex.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.StartBodyClientInfo;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.store.FontCache;
import de.valvidex.render.Colors;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IDnowCommonUtils {

    /**
     * Divides the real display height by its width, system bars included, so a 1080 x 2340
     * portrait screen yields about 2.17; in landscape the ratio falls below 1.
     */
    public static float getScreenAspectRatio(Activity activity){
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);

        return (float) size.y / size.x;
    }

    public static float getAspectRatio(Activity activity) {
        return getScreenAspectRatio(activity);
    }
    /**
     * Use a {@link MessageFormat} instance to parse the given text for placeholders "{0}".
     * Replace these placeholders with the input parameters given.
     * When no params are entered simply return the localized name.
     *
     * @param text   The text to be matched with placeholders}.
     * @param params Parameters to be used to replace the placeholders.
     * @return The new formatted String.
     */
    public static String formatTranslatedText(final String text, final List<String> params) {
        // A null list skips MessageFormat entirely, so braces in the localized text come out
        // unchanged. With an empty list the text is still formatted, and MessageFormat leaves a
        // placeholder with no matching argument as literal text.
        if(params == null) {
            return Localization.getLocalizedName(text);
        }

        if (!TextUtils.isEmpty(text)) {
            // The key is localized first and the result is used as the pattern: a localized "{0}
            // of {1}" with ["2", "5"] gives "2 of 5". Single quotes in the pattern act as
            // MessageFormat escapes, so a literal apostrophe must be written twice.
            final MessageFormat messageFormat = new MessageFormat(Localization.getLocalizedName(text));
            return messageFormat.format(params.toArray());
        } else {
            return "";
        }
    }

    /**
     * Show softkeyboard for the given {@link View}
     * @param context Context to get the {@link InputMethodManager}
     * @param view The view which has focus, so the the keyboard will lay over
     */
    public static void showSoftKeyboard(Context context, View view) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it; the view is expected to have
        // focus for the keyboard to attach to it.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * If available apply the given font file to the given text view.
     * @param textView The text view that needs to get the new font.
     */
    public static void applyTypeface(final Context context, final TextView textView, final String fontPath) {
        // When FontCache returns null, the view keeps its current font.
        final Typeface typeface = FontCache.loadTypeface(context, fontPath);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Delegates unchanged to applyTypeface, as does setFont.
     */
    public static void applyFont(final Context context, final TextView textView, final String fontPath) {
        applyTypeface(context, textView, fontPath);
    }

    public static void setFont(final Context context, final TextView textView, final String fontPath) {
        applyTypeface(context, textView, fontPath);
    }

    public static void setTintColor(final Drawable drawable, @ColorInt final int color){
        // BlendModeColorFilter exists only from API 29 (Q), so older versions use the PorterDuff
        // overload. Both paths apply SRC_ATOP, which paints the color only where the drawable is
        // opaque and keeps its transparency.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            BlendMode blendMode = BlendMode.SRC_ATOP;
            BlendModeColorFilter colorFilter = new BlendModeColorFilter(color, blendMode);
            drawable.setColorFilter(colorFilter);
        }else{
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            drawable.setColorFilter(color, mode);
        }
    }

    /**
     * Each started PdfDownloadTask calls the callback once. A QES_ONLY session with a myData link
     * and a sign document gets three calls, while another flow with no documents gets one.
     */
    public static void setupApprovalPhrases(List<EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase> approvalPhrases, List<EsigningGetApprovalPhrasesResponse.Data.Document> signDocumentList, DownloadCallback callback) {
        // Phrase 0 is the headline and phrase 1 is the second consent phrase, so fewer than two
        // reports onError and starts no download.
        if(approvalPhrases.size() < 2){
            callback.onError();
            return;
        }

        // The headline's links map is expected to hold "gtu", "privacy" and "signatureContract"
        // entries, each read without a null check.
        EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase headline = approvalPhrases.get(0);

        String gtuConsentPhrase = headline.getTranslatedText();
        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> gtuConsentPhraseLinks = headline.getLinks();

        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink gtuLinkObj = gtuConsentPhraseLinks.get("gtu");
        // $(gtu) and $(privacy) become anchors from buildLink right away; $(signatureContract)
        // stays in the text until the contract PDF has a local path.
        gtuConsentPhrase = gtuConsentPhrase.replace("$(gtu)", buildLink(gtuLinkObj.getTranslatedText(), gtuLinkObj.getLink()));
        SessionConfigHolder.getInstance().termsUrl = gtuLinkObj.getLink();

        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink privacyLinkObj = gtuConsentPhraseLinks.get("privacy");
        gtuConsentPhrase = gtuConsentPhrase.replace("$(privacy)", buildLink(privacyLinkObj.getTranslatedText(), privacyLinkObj.getLink()));
        SessionConfigHolder.getInstance().privacyUrl = privacyLinkObj.getLink();

        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink qesContractLinkObj = gtuConsentPhraseLinks.get("signatureContract");

        // Runs asynchronously. Its onPostExecute replaces $(signatureContract) with a link to the
        // saved file and stores the finished headline as documentHtml, so that field is not yet
        // set when this method returns.
        new PdfDownloadTask(qesContractLinkObj.getBinaryBase64Content(), "qes_contract.pdf", gtuConsentPhrase, qesContractLinkObj.getTranslatedText(), callback).execute();

        EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase formatConsentPhrase;
        String formatConsentPhraseText;
        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink qesMyDataLinkObj;

        // signingFlow must be non-null. In QES_ONLY mode the phrase gets a local "myData" link
        // and is stored by the download task. Otherwise it is stored right away without link
        // substitution.
        if(SessionConfigHolder.getInstance().signingFlow.equals("QES_ONLY")){
            formatConsentPhrase = approvalPhrases.get(1);
            formatConsentPhraseText = formatConsentPhrase.getTranslatedText();

            qesMyDataLinkObj = formatConsentPhrase.getLinks().get("myData");

            // Without a myData link no task runs and noticeHtml is left as it was, so this branch
            // then stores nothing.
            if(qesMyDataLinkObj != null) {
                new PdfDownloadTask(qesMyDataLinkObj.getBinaryBase64Content(), "qes_my_data_doc.pdf", formatConsentPhraseText, qesMyDataLinkObj.getTranslatedText(), callback).execute();
            }
        }else {
                formatConsentPhrase = approvalPhrases.get(1);
                // Stored as received; any placeholders in this phrase are not replaced on this
                // path.
                SessionConfigHolder.getInstance().noticeHtml = formatConsentPhrase.getTranslatedText();
        }

        // A null or empty document list ends setup here, after the consent tasks have already been
        // started.
        if(ValueChecks.isEmptyCollection(signDocumentList)) {
            return;
        }
        // Only the first document is saved; later entries are ignored.
        String signDocument = signDocumentList.get(0).getBinaryBase64Content();

            // Exceptions from starting the task are printed and swallowed. Failures while saving
            // arrive through the callback's onError instead.
            try {
                new PdfDownloadTask(signDocument, "qes_sign_doc.pdf", "", "", callback).execute();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }


    }

    /**
     * The parts are concatenated as given: buildLink("Terms", "terms.pdf") gives <a
     * href="terms.pdf">Terms</a>, and quotes or angle brackets in either argument pass into the
     * HTML unchanged.
     */
    public static String buildLink(String linkCaption, String linkHref) {
        String htmlAnchorTagStart = "<a href=\"";
        String htmlAnchorTagMiddle = "\">";
        String htmlAnchorTagEnd = "</a>";

        return htmlAnchorTagStart + linkHref + htmlAnchorTagMiddle + linkCaption + htmlAnchorTagEnd;
    }

    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline instead of throwing.
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // A null result, when no network is active or no ConnectivityManager is available, also
        // counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isPaperDocument(DocumentType documentType) {
        // Only the three paper variants count; null and every other document type give false.
        return documentType != null && (documentType.equals(DocumentType.DRIVERS_LICENSE_PAPER)
                || documentType.equals(DocumentType.IDCARD_PAPER) || documentType.equals(DocumentType.RESIDENCE_PERMIT_PAPER));
    }

    public static boolean isVersionAtLeast(String version) {
        // Compares against 2.12.0 part by part, and the first differing part decides.
        final int[] requiredVersion = { 2, 12, 0};

        if (ValueChecks.isEmptyString(version))
            return false;

        try {
            final String[] split = version.split("\\.");
            // Exactly three dot-separated parts are required, so "2.12" gives false. "2.11.9"
            // stops at 11 < 12 and gives false, "3.0.0" stops at 3 > 2 and gives true, and
            // "2.12.0" matches every part and gives true.
            if (split != null && split.length == 3) {
                int versionPart;
                int requiredPart;
                for (int i = 0; i<3; ++i) {
                    versionPart = Integer.parseInt(split[i]);
                    requiredPart = requiredVersion[i];
                    if (versionPart != requiredPart)
                        return versionPart > requiredPart;
                }
                return true;
            }
        } catch (Exception e) {
            // A non-numeric part such as "2.x.0" throws NumberFormatException and is reported as
            // false.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static StartBodyClientInfo buildClientInfo(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String locale = context.getResources().getConfiguration().locale.toString();

        // The cast requires an Activity context. getSize reports the usable app area, which can be
        // smaller than the getRealSize result used in getScreenAspectRatio.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        String screenWidth = String.valueOf(point.x);
        String screenHeight = String.valueOf(point.y);

        String clientType = "ANDROIDSDK,4.19.1";

        boolean deviceWithFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Stays at this unknown label when offline, on a connection that is neither Wi-Fi nor
        // mobile, or on a mobile subtype the switch does not list.
        String deviceConnectionType = "TelephonyManager.NETWORK_TYPE_UNKNOWN";
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            int subType = networkInfo.getSubtype();
            // The labels sent are the constant names as text, not their numeric values.
            if (type == ConnectivityManager.TYPE_WIFI)
                deviceConnectionType = "ConnectivityManager.TYPE_WIFI";
            else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        deviceConnectionType = "TelephonyManager.NETWORK_TYPE_UMTS";
                        break;
                }
            }
        }
        // The OS version is sent as the API level, for example "33", not as the release name.
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceName = Build.MODEL;

       // Arguments follow the StartBodyClientInfo constructor order; the four empty strings fill
       // positions this method has no values for.
       return new StartBodyClientInfo(language, locale, screenWidth, screenHeight, clientType, "", "", "", "", deviceWithFlash, deviceConnectionType, osVersion, deviceName);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftKeyboard(context, view);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null rather than throwing when the system service is unavailable, so callers
        // must check the result.
        return (cm != null) ? cm.getActiveNetworkInfo() : null;
    }

    public static void applyRoundedCornersStateList(Context context, View buttonLayout) {
        // Expects a StateListDrawable background whose first two children are GradientDrawables;
        // any other background fails the casts with ClassCastException.
        StateListDrawable sld = (StateListDrawable) buttonLayout.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        // With fewer than two children the corners stay unchanged.
        if (children.length < 2) {
            return;
        }

        GradientDrawable gradientDrawableEnabled;
        GradientDrawable gradientDrawableDisabled;

        gradientDrawableEnabled = (GradientDrawable) children[0];
        gradientDrawableDisabled = (GradientDrawable) children[1];

        if (gradientDrawableDisabled != null && gradientDrawableEnabled != null) {
            // Both children get the same AppConfig radius in pixels: 25 dp by default, which is 66
            // px at density 2.625.
            gradientDrawableDisabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, AppConfig.getInstance().getButtonCornerRadius()));
            gradientDrawableEnabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, AppConfig.getInstance().getButtonCornerRadius()));
        }
    }

    public static void applyButtonStyle(Context context, View buttonLayout) {
        applyRoundedCornersStateList(context, buttonLayout);
    }

    public static void applyInputStyle(Context context, View buttonLayout) {
        // Only GradientDrawable backgrounds are restyled; any other background is left as it is.
        Drawable backGround = buttonLayout.getBackground();

        if (backGround instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) backGround;
            gradientDrawable.setCornerRadius(IDnowCommonUtils.dpToPx(context, AppConfig.getInstance().getButtonCornerRadius()));
            gradientDrawable.setColor(ContextCompat.getColor(context, Colors.buttonBackground));
            // setStroke takes its width in pixels, so this border is 1 px at every density, unlike
            // the corner radius, which goes through dpToPx.
            gradientDrawable.setStroke(1, ContextCompat.getColor(context, Colors.buttonBorder));
        }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values: 7 dp
        // at density 1.5 is 10.5 + 0.5 = 11.0, so 11 px rather than 10.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Decodes one base64 PDF into the app's files directory on a background thread. It then
     * finishes the matching consent text in SessionConfigHolder on the main thread and reports to
     * the callback. The file name selects that follow-up, so only the three names used in
     * setupApprovalPhrases do more than call the callback.
     */
    public static final class PdfDownloadTask extends AsyncTask<String, Void, String> {

        private String base64Content;
        private String fileName;
        /**
         * text is the phrase whose placeholder is replaced once the file exists, and linkText is
         * the caption for that link; both are empty for the sign document.
         */
        private String linkText;
        private String text;
        private DownloadCallback callback;

        public PdfDownloadTask(String base64Content, String fileName, String text, String linkText, DownloadCallback callback) {
            this.base64Content = base64Content;
            this.fileName = fileName;
            this.callback = callback;
            this.text = text;
            this.linkText = linkText;
        }

        @WorkerThread
        private String saveToFile() {
            try {
                final byte[] decodedBytes = Base64.decode(this.base64Content, Base64.DEFAULT);
                final File file = new File(IDnowOrchestrator.getAppContext().getFilesDir(), this.fileName);
                // append=false overwrites any earlier file of the same name, so a repeated
                // download replaces the previous PDF.
                final FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                fileOutputStream.write(decodedBytes);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Any exception while decoding or writing yields null instead, which onPostExecute
                // reports as onError.
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final String doInBackground(String... params) {
            return saveToFile();
        }

        @Override
        protected final void onPostExecute(String path) {
            // Runs on the main thread after doInBackground; a null path means saving failed.
            if(path != null) {

                if(this.fileName.equals("qes_contract.pdf")){
                    String signatureLink = buildLink(linkText, path);
                    String gtuConsentPhrase = text.replace("$(signatureContract)", signatureLink);
                    SessionConfigHolder.getInstance().documentHtml = gtuConsentPhrase;
                } else if(this.fileName.equals("qes_my_data_doc.pdf")) {
                    String myDataLink = buildLink(linkText, path);
                    String qesMyDataConsentPhrase = text.replace("$(myData)", myDataLink);
                    SessionConfigHolder.getInstance().noticeHtml = qesMyDataConsentPhrase;
                } else if(this.fileName.equals("qes_sign_doc.pdf")) {
                    // The sign document keeps only its file path, and no phrase text is touched.
                    SessionConfigHolder.getInstance().documentUrl = path;
                }
                // Reached for every saved file, including names outside the three handled above.
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    @Keep
    public static boolean transactionNumberInvalid(String transactionNumber){
        // True means invalid, so null or empty input is invalid.
        if(ValueChecks.isEmptyString(transactionNumber)){
            return true;
        }
        // Every character other than ASCII letters, digits and hyphens is removed before matching:
        // "AB C-12.3" becomes "ABC-123".
        transactionNumber = transactionNumber.replaceAll("[^a-zA-Z0-9-]+", "");

        // Configured interceptors take the place of the built-in environments entirely. matches()
        // requires a pattern to cover the whole cleaned string, and the first match makes the
        // number valid.
        if(IDnowOrchestrator.config.hasInterceptors()){
            for(ServerEnvironment env: IDnowOrchestrator.config.interceptors){
                if(env.hostPattern.matcher(transactionNumber).matches()){
                    return false;
                }
            }
        } else {
            Iterator<Map.Entry<ServerEnvironment.Stage, ServerEnvironment>> entryIterator = ServerEnvironment.environments.entrySet().iterator();
            while(entryIterator.hasNext()) {
                Map.Entry<ServerEnvironment.Stage, ServerEnvironment> environment = entryIterator.next();
                if (environment.getValue().hostPattern.matcher(transactionNumber).matches()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called once per PdfDownloadTask on the main thread, and directly with onError when
     * setupApprovalPhrases receives fewer than two phrases.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onError();
    }

 @SuppressLint("RestrictedApi")
 public static void setButtonTint(Button button, ColorStateList tintList)
 {
     ViewCompat.setBackgroundTintList(button, tintList);
 }

 public static float getScaleFactor(Activity activity){
  // Ratios above 1.8, such as about 2.17 for 1080 x 2340, scale by 1.1; exactly 1.8 or less keeps
  // 1.0.
  if(getScreenAspectRatio(activity)> 1.8){
      return 1.1f;
  }
  return 1.0f;
 }

 public static boolean isLegacyDevice(){
     return false;
 }
}
