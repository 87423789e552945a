/*
 * Shows one web page whose URL comes from a required intent extra, with an optional title and an
 * optional JavaScript switch that is off by default. onCreate checks the extras, configures the
 * WebView and loads the URL. The activity registers itself as the application's current activity
 * on resume and clears that reference on pause and destroy. The done menu item closes it.
 */
package com.zalvidor.wave512;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

public class ActivityWebView extends AppCompatActivity {
  private static final String TAG = WtcLog.TAG(ActivityWebView.class);

  /**
   * One plain WebViewClient is shared by every instance; setting any client keeps link navigation
   * inside the WebView instead of handing it to another app.
   */
  private static final WebViewClient mWebViewClient = new WebViewClient();

  /**
   * This optional extra is used to set the title.
   */
  public static final String WEB_VIEW_TITLE_EXTRA_KEY = "com.zalvidor.wave512.web_view_title";

  /**
   * This extra is required. It is used to set the url to load.
   */
  public static final String WEB_VIEW_URL_EXTRA_KEY = "com.zalvidor.wave512.web_view_url";

  /**
   * This optional extra is used to enable javascript. Defaults to false.
   */
  public static final String WEB_VIEW_ENABLE_JAVASCRIPT_EXTRA_KEY =
      "com.zalvidor.wave512.enable_javascript";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    // Without extras, or without the URL extra, the activity throws IllegalArgumentException
    // instead of showing an empty page.
    if (getIntent().getExtras() == null
        || getIntent().getStringExtra(WEB_VIEW_URL_EXTRA_KEY) == null) {
      throw new IllegalArgumentException("WEB_VIEW_URL_EXTRA_KEY extra for web view cannot be null");
    }

    WebView webView = (WebView) findViewById(R.id.activitywebview_web_view);
    webView.setWebViewClient(mWebViewClient);
    // JavaScript stays off unless the caller passes true for the enable extra.
    webView.getSettings().setJavaScriptEnabled(getIntent()
        .getBooleanExtra(WEB_VIEW_ENABLE_JAVASCRIPT_EXTRA_KEY, false));
    // The title is replaced only when the title extra is present; otherwise the activity keeps its
    // default title.
    if (getIntent().getStringExtra(WEB_VIEW_TITLE_EXTRA_KEY) != null) {
      setTitle(getIntent().getStringExtra(WEB_VIEW_TITLE_EXTRA_KEY));
    }

    String url = getIntent().getStringExtra(WEB_VIEW_URL_EXTRA_KEY);
    WtcLog.info(TAG, "Loading url: " + url, WtcLog.LOG_CATEGORIES.DATA);
    webView.loadUrl(url);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ApplicationWave.getInstance().setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ApplicationWave.getInstance().clearActivityReference(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ApplicationWave.getInstance().clearActivityReference(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // Only the done item is handled here; other items go to the default handling, whose result is
    // returned.
    if (item.getItemId() == R.id.activitywebview_done) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
