/*
 * Shows one web page inside a WebView, under a title bar with a left button that closes the screen
 * and a hidden test row for typing a URL. onCreate reads the URL and title from the launching
 * Intent's extras, wires the views, then installs a WebViewClient that keeps each link inside this
 * WebView and a WebChromeClient that turns JavaScript alert and confirm calls into native dialogs.
 * The Go button sets mIsClearHistory before loading, and onPageFinished clears the back history
 * when that flag is set and the finished URL equals the last one routed through
 * shouldOverrideUrlLoading. The Back key walks WebView history before it closes the screen.
 */
package com.sylelin.titaniummobile.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylelin.titaniummobile.R;

public class IotWebActivity extends AppCompatActivity implements View.OnClickListener {
    static final private String ENTRY_URL = "http://10.20.9.205";

    private WebView mWebView;
    private ImageButton mButton;
    private EditText mEditText;
    private Button mGoButton;
    private TextView mTextView;
    /**
     * Set by the Go button and reset in onPageFinished right after clearHistory, so each press
     * asks for the history to be dropped at most once.
     */
    private boolean mIsClearHistory = false;
    /**
     * Last URL passed to shouldOverrideUrlLoading; onPageFinished clears history only when the
     * page that finishes has exactly this URL.
     */
    private String mOverrideUrl = "";

    private static final boolean TEST_FUN_CLEAR_Cache = false;
    private static final boolean TEST_FUN_GO_URL = false;

    /**
     * The caller must put both keys in the Intent; with no extras at all, getExtras() returns null
     * and onCreate fails at the first getString.
     */
    public static final String INTENT_KEY_URL_VAL_STR = "url";
    public static final String INTENT_KEY_TITLE_VAL_STR = "title";
    private String mUrlString;
    private String mTitleString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        mUrlString = bundle.getString(INTENT_KEY_URL_VAL_STR);
        mTitleString = bundle.getString(INTENT_KEY_TITLE_VAL_STR);

        setContentView(R.layout.activity_iot_web);
        mButton = findViewById(R.id.button_left);
        mTextView = findViewById(R.id.textView);
        mEditText = findViewById(R.id.editText2);
        mGoButton = findViewById(R.id.button3);
        mWebView = findViewById(R.id.webview_iot);
        mButton.setOnClickListener(this);
        mGoButton.setOnClickListener(this);

        // The typed-URL row is a test aid; with the flag false both views are hidden, so onClick
        // never receives mGoButton.
        if (TEST_FUN_GO_URL == false) {
            mEditText.setVisibility(View.GONE);
            mGoButton.setVisibility(View.GONE);
        }

        mTextView.setText(mTitleString);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the alert and confirm handlers below to be reached; wide
        // viewport plus overview mode honour the page's viewport tag and zoom the page out to fit
        // the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("IOT", "shouldOverrideUrlLoading::" + url);
                mOverrideUrl = url;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("IOT", "onPageFinished::" + url);

                // Example: a link to page B goes through shouldOverrideUrlLoading, so mOverrideUrl
                // is B; when B finishes with the flag set, history is cleared and Back can no
                // longer return to earlier pages.
                if (url.equals(mOverrideUrl)){
                    Log.v("IOT", "onPageFinished:: isEq");
                    if (mIsClearHistory) {
                        Log.v("IOT", "onPageFinished:: clean");
                        mWebView.clearHistory();
                        mIsClearHistory = false;
                    }
                } else {
                    Log.v("IOT", "onPageFinished:: not isEq");
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Confirm")
                        .setMessage(message)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });
        mWebView.loadUrl(mUrlString);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only when there is nothing left to go back to
        // does the key reach the activity, which then finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The left button finishes the screen whatever history remains; the log records how many
        // entries the back-forward list held.
        if (v == mButton) {
            Log.v("IOT", "list.getSize()=" + mWebView.copyBackForwardList().getSize());
            this.finish();
        }
        if (v == mGoButton) {
            // The flag is set before loadUrl so it is already true when onPageFinished runs for
            // the loaded page.
            mIsClearHistory = true;
            mWebView.loadUrl(mEditText.getText().toString());
        }
    }
}
