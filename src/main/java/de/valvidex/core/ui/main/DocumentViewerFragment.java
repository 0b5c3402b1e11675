/*
 * Shows a document inside a WebView as a full-screen fragment that is opened through show, with
 * the document address passed in the fragment arguments. onCreateView builds the views and
 * installs DocumentWebViewClient, which shows a loading animation while each page loads and hides
 * it when loading finishes. onActivityCreated runs afterwards in the fragment lifecycle; it reads
 * the address, configures the WebView, logs an analytics event for known documents and starts the
 * load. Addresses ending in .pdf go through a bundled HTML viewer page in the app assets, and any
 * other address loads directly.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class DocumentViewerFragment extends Fragment {

    private static String LOG_TAG = "n1";

    private WebView webView;
    private ConstraintLayout loadingContainer;
    private LottieAnimationView loadingAnimation;
    private String uri;

    /**
     * Stores the address under the "uri" key that onActivityCreated reads back, then leaves
     * placement of the fragment to the navigator.
     */
    public static void show(BaseActivity activity, String uri) {
        Bundle arguments = new Bundle();
        arguments.putString("uri", uri);
        FragmentNavigator.showFragment(activity, DocumentViewerFragment.class, arguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments is null for a fragment given no bundle, so this line depends on the
        // fragment having been opened through show.
        uri = arguments.getString("uri");
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        // Exact matches against the session's terms and privacy addresses are checked first, so
        // those two addresses never reach the filename checks below. Other addresses are matched
        // by filename suffix, and an address that matches none of them logs nothing.
        if (uri.equals(SessionConfigHolder.getInstance().termsUrl)) {
            Analytics.logEvent("Terms and Conditions Link");
        } else if (uri.equals(SessionConfigHolder.getInstance().privacyUrl)) {
            Analytics.logEvent("Privacy Policy link");
        } else {
            if (uri.endsWith("qes_contract.pdf")) {
                Analytics.logEvent("Signature Contract clicked");
            } else if (uri.endsWith("qes_sign_doc.pdf")) {
                Analytics.logEvent("Documents clicked");
            } else if (uri.endsWith("qes_my_data_doc.pdf")) {
                Analytics.logEvent("My data clicked");
            }
        }

        // An address ending in .pdf is handed to the bundled viewer page as its query string, so
        // that page loads and draws the document. The suffix check is case-sensitive, so ".PDF"
        // takes the direct branch.
        if (uri.endsWith(".pdf")) {
            // These are the same two restrictions set above, applied again just before the viewer
            // page loads from a file URL.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.loadUrl("file:///android_asset/pdfviewer.html?" + uri);
        } else {
            webView.loadUrl(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDocumentViewer, container, false);
        webView = view.findViewById(ResourceIds.documentWebView);
        // The client is installed before any load, so onPageStarted and onPageFinished drive the
        // loading overlay for every page, including the first one.
        webView.setWebViewClient(new DocumentWebViewClient());
        loadingContainer = view.findViewById(ResourceIds.loadingContainer);
        loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
        // The overlay starts hidden and only appears once the first page starts loading.
        hideLoading();
        // The host activity is captured now and cast to IDnowActivity later, when the close button
        // is tapped.
        final Activity activity = getActivity();
        LottieAnimationView closeButton = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentViewerFragment.hide((IDnowActivity) activity);
            }
        });
        return view;
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    public static void hide(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, DocumentViewerFragment.class);
    }

    public static DocumentViewerFragment find(BaseActivity activity) {
        return (DocumentViewerFragment) FragmentNavigator.findFragment(activity, DocumentViewerFragment.class);
    }

    /**
     * An inner, non-static class, so its callbacks can reach the fragment's loading views
     * directly.
     */
    final class DocumentWebViewClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the overlay and reloads the loading animation each time a page starts, not
            // only for the first load.
            loadingContainer.setVisibility(View.VISIBLE);
            LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.animationLoading);
        }

        /**
         * Overridden with an empty body, so individual resource loads have no effect here.
         */
        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
