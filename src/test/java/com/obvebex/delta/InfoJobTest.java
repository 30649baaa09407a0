/*
 * Checks the info tab after a login through the shared helpers. It reads which localized asset the
 * content web view loaded, and drives the font-size popup while reading the web view's default
 * font size. info() returns that web view once the font_size control exists, reaching it through
 * the root view and the container. The locale tests rely on Robolectric qualifiers to choose
 * between the English and Dutch pages.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.support.LocaleHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class InfoJobTest extends JobTest {

    /**
     * The wait is on font_size because the web view is reached from font_size's root view; once
     * font_size is found, the container and content lookups below are expected to succeed too.
     */
    private WebView info() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        click(main, R.id.info);
        waitFor(() -> main.findViewById(R.id.font_size) != null);
        return (WebView) main.findViewById(R.id.font_size).getRootView().findViewById(R.id.container).findViewById(R.id.content);
    }

    @Test
    public void theInfoPageShowsAndItsPopupChangesTheFontSize() throws Exception {
        WebView page = info();
        assertEquals("file:///android_asset/info-en.html", shadowOf(page).getLastLoadedUrl());
        // The starting size is read so the checks below are relative. Two taps on right and one on
        // left should leave size + 1: for example 16 becomes 18, then 17.
        int size = page.getSettings().getDefaultFontSize();

        assertTrue(((ViewGroup) page.getParent()).findViewById(R.id.font_size).performClick());
        // The click shows the popup without returning it, so the popup is taken as the
        // application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.right).performClick());
        assertTrue(popup.getContentView().findViewById(R.id.right).performClick());
        assertEquals(size + 2, page.getSettings().getDefaultFontSize());
        assertTrue(popup.getContentView().findViewById(R.id.left).performClick());
        assertEquals(size + 1, page.getSettings().getDefaultFontSize());

        // Closed by the back key, the popup opens again on the next tap.
        popup.dismiss();
        assertTrue(((ViewGroup) page.getParent()).findViewById(R.id.font_size).performClick());
        // The latest popup is looked up again instead of reusing the dismissed one, so the check
        // holds whether the tap reopens the same window or creates a new one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    @Config(qualifiers = "de")
    public void anUnsupportedLocaleFallsBackToEnglish() throws Exception {
        assertEquals("file:///android_asset/info-en.html", shadowOf(info()).getLastLoadedUrl());
        // The locale helper itself must report English under the German qualifier, not just the
        // loaded file name.
        assertEquals("en", LocaleHelper.getInstance(RuntimeEnvironment.getApplication()).getLocale().getLanguage());
    }

    @Test
    @Config(qualifiers = "nl")
    public void aDutchLocaleGetsTheDutchPage() throws Exception {
        assertEquals("file:///android_asset/info-nl.html", shadowOf(info()).getLastLoadedUrl());
    }
}
