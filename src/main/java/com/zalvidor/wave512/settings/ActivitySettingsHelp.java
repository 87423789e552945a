package com.zalvidor.wave512.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.io.IOException;

public class ActivitySettingsHelp extends Activity {

	private static final String TAG = WtcLog.TAG(ActivitySettingsHelp.class);
	private WebView mWebView;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		mWebView = (WebView) findViewById(R.id.help);
		WebSettings settings = mWebView.getSettings();
		
		// Only local help assets are loaded, so JavaScript is enabled.
		settings.setJavaScriptEnabled(true);
		// Page scripts see this object as the global "Android". Its methods run on a WebView
		// background thread, not the UI thread.
		mWebView.addJavascriptInterface(new JavaScriptInterface(mWebView), "Android");
		
		String path = getPathFromIntent();
		mWebView.loadUrl(path);
	}

	/**
	 * Add back button capability such that if there is history, do back in history instead of finish()
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history while there is any. Otherwise, and for every
		// other key, the default activity handling applies.
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			WebBackForwardList history = mWebView.copyBackForwardList();
			WtcLog.info(TAG, "mWebView: history.getSize()=" + history.getSize(), WtcLog.LOG_CATEGORIES.DATA);
			WtcLog.info(TAG, "mWebView: history.getCurrentIndex()=" + history.getCurrentIndex(), WtcLog.LOG_CATEGORIES.DATA);
			
			mWebView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Get the path to be used that is found in our assets. A _cx.html page is replaced by its .html
	 * counterpart when that asset exists.
	 * 
	 * @return data root for html including the files to essentially load
	 */
	protected String getPathFromIntent() {
		String ret = null;
		
		// Get information for the web browser from the intent that started this activity
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String anchor = intent.getStringExtra("anchor");
		
		// Set an initial page
		if (WtcString.isNullOrEmpty(path)) {
			path = "index.html";
		}
		
		boolean fallback = false;
		
		path = "help/" + path;
		ret = path;
		if (ret.indexOf("_cx.html") != -1) {
			ret = ret.replace("_cx.html", ".html");
		}
		try {
			// Opening and closing only checks that the asset exists. An IOException sends the load
			// back to the path as requested.
			getAssets().open(ret).close();
		} catch (IOException e) {
			fallback = true;
		}
		
		if (fallback) {
			ret = path;
		}
		
		// The assets are found under android/assets, which can be referenced
		// using the file:///android_asset/ path
		String root = "file:///android_asset/";
		ret = root + ret;
		
		// If anchor is non-zero, it points to a named anchor in the loaded HTML
		if (!WtcString.isNullOrEmpty(anchor)) {
			ret += "#" + anchor;
		}
		return ret;
	}

	public class JavaScriptInterface {

	    private final WebView mWebView;
		
		public JavaScriptInterface(WebView webView) {
			mWebView = webView;
		}   	
		
	   @JavascriptInterface
	   public void log(final String text) {
		   WtcLog.info(TAG, text, WtcLog.LOG_CATEGORIES.DATA);
	   }
	   		
	   @JavascriptInterface
       public void toast(final String text) {
		   Toast.makeText(ActivitySettingsHelp.this, text, Toast.LENGTH_SHORT).show();
	   }
	   
	   @JavascriptInterface
	   public int getHistoryLength() {
		   // Blocks the calling script thread until the UI thread has read the history. The caller
		   // holds the lock until wait() releases it, so notify() cannot happen before the wait.
		   // Returns -1 if interrupted before a value is set.
		   final int [] ret = new int[1];
		   ret[0] = -1;
		   final Object lock = new Object();
		   synchronized (lock) {
			   
			   // The WebView history must be read on the UI thread; wait for the result
			   ActivitySettingsHelp.this.runOnUiThread(new Runnable() {
				   
				   @Override
				   public void run() {
					   synchronized (lock) {
						   WebBackForwardList history = mWebView.copyBackForwardList();
						   ret[0] = history.getSize();
						   lock.notify();
					   }
				   }
			   });
		   
			   try {
				   lock.wait();
			   } catch (InterruptedException e) {
			   }
		   }
		   return ret[0];
	   }
	   
	   @JavascriptInterface
	   public int getHistoryCurrentIndex() {
		   // Same UI-thread handoff as getHistoryLength. Returns -1 if interrupted.
		   final int [] ret = new int[1];
		   ret[0] = -1;
		   final Object lock = new Object();
		   synchronized (lock) {
			   
			   // The WebView history must be read on the UI thread; wait for the result
			   ActivitySettingsHelp.this.runOnUiThread(new Runnable() {
				   @Override
				   public void run() {
					   synchronized (lock) {
						   WebBackForwardList history = mWebView.copyBackForwardList();
						   ret[0] = history.getCurrentIndex();
						   lock.notify();
					   }
				   }
			   });

			   try {
				   lock.wait();
			   } catch (InterruptedException e) {
			   }
		   }
		   return ret[0];
	   }
	}
}
