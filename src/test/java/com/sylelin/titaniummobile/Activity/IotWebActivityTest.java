/*
 * Checks IotWebActivity as started with url and title extras. The header shows the title and the
 * web view loads the url, while links stay inside the view. The left button finishes the activity,
 * but the back key steps back in page history. JavaScript alert and confirm dialogs pass the
 * user's choice to the page's JsResult. Each test starts its own activity through start(), and
 * web() reaches the WebView's shadow to read what was loaded.
 */
package com.sylelin.titaniummobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylelin.titaniummobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IotWebActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so the page load has already
     * been requested when it returns.
     */
    private IotWebActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IotWebActivity.class)
                .putExtra("url", "http://localhost/iot").putExtra("title", "Front door");
        return Robolectric.buildActivity(IotWebActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(IotWebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview_iot));
    }

    @Test
    public void showsTitleLoadsUrlAndHidesManualUrlField() {
        IotWebActivity activity = start();
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("http://localhost/iot", web(activity).getLastLoadedUrl());
        // With a URL given by intent, the manual address field and its button are expected to be
        // gone.
        assertEquals(View.GONE, activity.findViewById(R.id.editText2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
    }

    @Test
    public void linksLoadInTheView() {
        IotWebActivity activity = start();
        WebView view = activity.findViewById(R.id.webview_iot);
        // Returning true means the client handles the link itself, and the shadow shows the new
        // URL was loaded into the same view.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/next"));
        assertEquals("http://localhost/next", web(activity).getLastLoadedUrl());
    }

    @Test
    public void backButtonClosesAndBackKeyGoesBackInThePage() {
        IotWebActivity byButton = start();
        byButton.findViewById(R.id.button_left).performClick();
        assertTrue(byButton.isFinishing());

        IotWebActivity byKey = start();
        // With history available, the back key must be consumed (true), call goBack exactly once
        // and leave the activity running.
        web(byKey).setCanGoBack(true);
        assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(byKey).getGoBackInvocations());
        assertFalse(byKey.isFinishing());
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        IotWebActivity activity = start();
        WebView view = activity.findViewById(R.id.webview_iot);
        WebChromeClient chrome = web(activity).getWebChromeClient();

        // JsResult takes a callback for confirm and cancel; a no-op one is enough because the test
        // reads the outcome from the result itself.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(view, "http://localhost/iot", "Door open", alert));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult yes = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(view, "http://localhost/iot", "Unlock?", yes));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(yes.getResult());

        JsResult no = new JsResult(r -> { });
        // The negative button must cancel the result, so getResult is false and the shadow records
        // the cancel.
        chrome.onJsConfirm(view, "http://localhost/iot", "Unlock?", no);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(no.getResult());
        assertTrue(shadowOf(no).wasCancelled());
    }

    /**
     * Presses a button on the most recent dialog, which must be showing. It then idles the main
     * looper so the work the click queued has run before the caller asserts.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
