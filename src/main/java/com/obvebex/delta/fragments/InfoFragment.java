/*
 * Shows an info page from the app's assets in a WebView and lets the user change its font size
 * through a popup. onCreateView binds the WebView and the font-size button. onViewCreated
 * configures the WebView and records its starting font size, and onStart loads the Dutch page for
 * a Dutch locale and the English page otherwise. The popup is created on first use and toggled by
 * the button, and its left and right buttons step the font size by one within 1 to 72, reverting a
 * step the WebView refuses. onDestroyView dismisses and drops the popup so the next view builds a
 * new one.
 */
package com.obvebex.delta.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.obvebex.delta.R;
import com.obvebex.delta.support.LocaleHelper;
import com.obvebex.delta.views.popupwindow.InfoPopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Info fragment displays different content based on locale
 */
public class InfoFragment extends Fragment {

    /**
     * onStart loads only INFO_NL and INFO_EN.
     */
    private static final String INFO_NL = "file:///android_asset/info-nl.html";
    private static final String INFO_EN = "file:///android_asset/info-en.html";
    private static final String INFO_FR = "file:///android_asset/info-fr.html";
    private static final String INFO_DE = "file:///android_asset/info-de.html";
    private static final String INFO_ES = "file:///android_asset/info-es.html";

    private static final int MAX_FONT_SIZE = 72;
    private static final int MIN_FONT_SIZE = 1;

    private WebView mWebView;

    /**
     * Current font size, starting from the WebView's default and changed by one per popup click.
     */
    private int mFontSize;

    private float mScaleFactor;

    private InfoPopupWindow mInfoPopup;

    private View mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment_layout, null);
        mWebView = (WebView) view.findViewById(R.id.content);
        mContainer = view.findViewById(R.id.container);
        view.findViewById(R.id.font_size).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showPopup(mContainer, v);
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings webSettings = mWebView.getSettings();
        // set webview
        initWebSettings();
        // Read after initWebSettings, so it is the default size of the configured settings.
        mFontSize = webSettings.getDefaultFontSize();
        mScaleFactor = mWebView.getScale();

    }

    @Override
    public void onDestroyView() {
        // The popup belongs to this view; the next view builds its own.
        if (mInfoPopup != null) {
            mInfoPopup.dismiss();
            mInfoPopup = null;
        }
        super.onDestroyView();
    }

	/**
	 * Loading here checks the locale and reloads the page each time the fragment starts.
	 */
	@Override
    public void onStart() {
        super.onStart();
        try {
            // Get the locale for the current instance of app
            Locale locale = LocaleHelper.getInstance(getActivity()).getLocale();

            if (LocaleHelper.isNlLocale(locale)) {
                mWebView.loadUrl(INFO_NL);
            } else {
                mWebView.loadUrl(INFO_EN);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed locale lookup is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("NewApi")
    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();

        // Overview mode with a wide viewport fits the page to the screen width; the single-column
        // layout and built-in zoom allow pinch zoom.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        // From API 11 the on-screen zoom buttons can be hidden directly while pinch zoom stays.
        // Older versions lack that setter, so the buttons' container is hidden through the
        // WebView's getZoomButtonsController method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        } else {
            // hide zoom controls on older versions via reflection
            try {
                Method method = mWebView.getClass().getMethod(
                        "getZoomButtonsController");
                ZoomButtonsController zoomControlls = (ZoomButtonsController) method
                        .invoke(mWebView, null);
                zoomControlls.getContainer().setVisibility(View.GONE);
            } catch (InvocationTargetException e) {
                // Any failure here is rethrown and stops setup.
                throw new RuntimeException(
                        "initWebSettings: error with hide zoom controls", e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Callback on font size change
     */
    private boolean onFontChange(View v, int progress) {
        WebSettings webSettings = mWebView.getSettings();

        boolean isChanged = false;

        // Only sizes at or above the WebView's minimum font size are applied; with a minimum of 8,
        // a request for 7 returns false and the size is unchanged.
        if (progress >= webSettings.getMinimumFontSize()) {
            webSettings.setDefaultFontSize(progress);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Show popup on font size item click
     */
    private void showPopup(final View container, final View view) {

        // isClosed stops a click that dismisses the popup from reopening it in the same call.
        boolean isClosed = false;

        // close popup if already shown
        if (mInfoPopup != null && mInfoPopup.isShowing()) {
            mInfoPopup.dismiss();
            isClosed = true;
        } else if (mInfoPopup == null) {
            // Built on first use, and reused while this view lasts.
            mInfoPopup = new InfoPopupWindow(getActivity(), mContainer, view, mMenuOnClickListener);
        }
        // Reached only if this click did not close the popup; both a newly built popup and a
        // hidden existing one are shown.
        if (!isClosed && !mInfoPopup.isShowing()) {
            Point point = new Point();
            // Anchored at the button's left edge and 80% down its height: a top of 100 and a
            // height of 50 give y 140.
            point.x = view.getLeft();
            // 80% of view height
            point.y = (int) (view.getTop() + view.getHeight() * 0.8f);
            mInfoPopup.show(point);
        }
    }

    /**
     * On item click listener for popup view
     */
    private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Kept so the step can be undone if onFontChange refuses it: at 8 with a minimum of 8,
            // left makes 7, which is refused, and the size returns to 8.
            int lastVal = mFontSize;

            switch (id) {
            case R.id.left:
                if (mFontSize > MIN_FONT_SIZE) {
                    mFontSize--;
                }

                break;
            case R.id.right:
                if (mFontSize < MAX_FONT_SIZE) {
                    mFontSize++;
                }

                break;

            default:
                break;
            }
            // Any other id leaves the size unchanged but still reapplies it.
            if (!onFontChange(v, mFontSize)) {
                // restore if status was not changed
                mFontSize = lastVal;
            }
        }
    };

}
