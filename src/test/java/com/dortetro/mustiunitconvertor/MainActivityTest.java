/*
 * Robolectric tests that start MainActivity and check its web view through the shadow web view.
 * They cover the start-up settings, the progress bar, link routing, the error page and retry, the
 * file chooser with camera capture, back-key history and the permission request flow. Each test
 * builds a fresh activity in start, so state such as the pending file callback or the error view
 * never carries over between tests. The activity's fields are read directly, which is how the
 * tests see the web view, its settings, the progress bar, the error view and the camera URI.
 */
package com.dortetro.mustiunitconvertor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bok.efs.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowWebView web;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.mWV);
    }

    @Test
    public void startHidesActionBarAndLoadsHomePage() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(activity.HomeUrl, web.getLastLoadedUrl());
        assertTrue(activity.mWS.getJavaScriptEnabled());
        assertTrue(activity.mWS.getDomStorageEnabled());
        // Network images start blocked; the progress test shows they are unblocked once loading
        // reaches 100.
        assertTrue(activity.mWS.getBlockNetworkImage());
    }

    @Test
    public void progressShowsBarUntilPageIsLoaded() {
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onProgressChanged(activity.mWV, 40);
        assertEquals(View.VISIBLE, activity.mPB.getVisibility());
        assertEquals(40, activity.mPB.getProgress());
        // Below 100 the bar shows the raw progress value; at 100 the bar is hidden and the image
        // block is lifted.
        chrome.onProgressChanged(activity.mWV, 100);
        assertEquals(View.GONE, activity.mPB.getVisibility());
        assertFalse(activity.mWS.getBlockNetworkImage());
    }

    @Test
    public void webLinksStayAndOtherSchemesGoToTheSystem() {
        WebViewClient client = web.getWebViewClient();
        // Web links are loaded in the same view and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWV, "https://www.webportal.example/a"));
        assertEquals("https://www.webportal.example/a", web.getLastLoadedUrl());
        // A tel: link is also reported as handled, but it leaves the app as a browsable view
        // intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWV, "tel:123"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("tel:123", sent.getDataString());
    }

    @Test
    public void loadErrorsShowOneErrorViewThatRetries() {
        WebViewClient client = web.getWebViewClient();
        LinearLayout parent = (LinearLayout) activity.mWV.getParent();
        // A bad-URL error is ignored and makes no error view, whereas a host-lookup error blanks
        // the page and puts the error view first in the web view's parent.
        client.onReceivedError(activity.mWV, WebViewClient.ERROR_BAD_URL, "bad url", activity.HomeUrl);
        assertNull(activity.errorView);
        client.onReceivedError(activity.mWV, WebViewClient.ERROR_HOST_LOOKUP, "lookup", activity.HomeUrl);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertSame(activity.errorView, parent.getChildAt(0));
        // A further connect error must not add a second error view, so the parent still holds two
        // children: the error view and the web view.
        client.onReceivedError(activity.mWV, WebViewClient.ERROR_CONNECT, "connect", activity.HomeUrl);
        assertEquals(2, parent.getChildCount());
        // Retry removes the error view and reloads the home page, leaving the web view as the
        // parent's only child.
        activity.errorView.findViewById(R.id.online_error_btn_retry).performClick();
        assertEquals(1, parent.getChildCount());
        assertSame(activity.mWV, parent.getChildAt(0));
        assertEquals(activity.HomeUrl, web.getLastLoadedUrl());
    }

    @Test
    public void fileChooserOffersCameraAndAnswersThePageOnce() {
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = web.getWebChromeClient();
        // A null params argument is accepted. The chooser is started for result, with a camera
        // intent as its extra initial intent whose output is the planned camera file.
        assertTrue(chrome.onShowFileChooser(activity.mWV, answers::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.FILE_CHOOSER_REQUEST, chooser.requestCode);
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(activity.cameraImageUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera file is a JPEG named IMG_ with an eight-digit and a six-digit number part,
        // inside a Pictures folder that is not at the path root.
        assertTrue(activity.cameraImageUri.getPath().matches(".*[^/]/Pictures/IMG_\\d{8}_\\d{6}\\.jpg"));

        Uri picked = Uri.parse("content://media/external/images/1");
        // Four rounds trace the answer rules. A picked content URI is returned as given. An OK
        // result with no intent, or with an intent lacking data, is answered with the camera URI,
        // and a cancel is answered with null.
        activity.onActivityResult(activity.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, new Intent().setData(picked));
        chrome.onShowFileChooser(activity.mWV, answers::add, null);
        activity.onActivityResult(activity.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, null);
        chrome.onShowFileChooser(activity.mWV, answers::add, null);
        activity.onActivityResult(activity.FILE_CHOOSER_REQUEST, Activity.RESULT_CANCELED, null);
        chrome.onShowFileChooser(activity.mWV, answers::add, null);
        activity.onActivityResult(activity.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertArrayEquals(new Uri[]{activity.cameraImageUri}, answers.get(1));
        assertNull(answers.get(2));
        assertArrayEquals(new Uri[]{activity.cameraImageUri}, answers.get(3));

        // A result arriving with no pending callback adds no answer and shows an ERROR toast, so
        // each chooser request is answered once.
        activity.onActivityResult(activity.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, null);
        assertEquals(4, answers.size());
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyWalksHistory() {
        web.pushEntryToHistory(activity.HomeUrl);
        web.pushEntryToHistory("https://www.webportal.example/a");
        // With an entry behind the current page, back steps the web view back once and the key is
        // consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void permissionsAreAskedAndARefusalLeadsToSettings() {
        // Permissions are requested while the activity starts, so the request is already recorded
        // here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{granted, granted});
        // When every permission is granted, only a toast appears.
        assertEquals("Consent To Authorization", ShadowToast.getTextOfLatestToast());
        int denied = PackageManager.PERMISSION_DENIED;
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        // A refusal for which a rationale can still be shown brings up no dialog.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{denied, granted});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        // A refusal with no rationale to show brings up an alert dialog, whose positive button
        // leads to settings and whose negative button finishes the activity.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{granted, denied});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the app's own package through a package: URI.
        assertEquals("package:com.bok.efs", settings.getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button ends the activity.
        assertTrue(activity.isFinishing());
    }
}
