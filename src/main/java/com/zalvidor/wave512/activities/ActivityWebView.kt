package com.zalvidor.wave512.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.WaveSessionControllerAttacher

/**
 * <p>
 * An activity that can host WebViews.
 */
class ActivityWebView : WAVEParentActivity(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    /**
     * Messages sent to this handler arrive in handleMessage; the handler is attached to the
     * session for the activity's lifecycle by the observer added in onCreate.
     */
    private val handler = WtcWeakReferenceHandler(this, "ActivityWebView")

    override fun handleMessage(msg: Message) {
        // Only message code 121 is acted on; all others are ignored.
        if(msg.what == 121){
            startPrivateCallActivity()
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

    // Attach the WeakReferenceHandler at the Activity level
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))

        // Ensure the URL extra was provided, trying to display a web view with no url makes no sense
        if(intent.extras == null || intent.getStringExtra(WEB_VIEW_URL_EXTRA_KEY) == null){
            // A missing URL crashes the launch here, before any web view setup runs.
            throw IllegalArgumentException("WEB_VIEW_URL_EXTRA_KEY extra for web view cannot be null")
        }

        val webView: WebView = findViewById(R.id.activitywebview_web_view)
        // One client instance is shared by every ActivityWebView. A default WebViewClient keeps
        // navigated links inside this WebView rather than opening a browser.
        webView.webViewClient = mWebViewClient
        // JavaScript stays off unless the caller opts in with the boolean extra.
        webView.settings.javaScriptEnabled = intent.getBooleanExtra(WEB_VIEW_ENABLE_JAVASCRIPT_EXTRA_KEY, false)
        webView.settings.allowFileAccess = false

        if(intent.getStringExtra(WEB_VIEW_TITLE_EXTRA_KEY )!= null){
            title = intent.getStringExtra(WEB_VIEW_TITLE_EXTRA_KEY )
        }
        val urlStr = intent.getStringExtra(WEB_VIEW_URL_EXTRA_KEY)
        // Always true after the check above; this only narrows the nullable type.
        if(urlStr != null) {
            Log.i("Loading url: " + urlStr)
            webView.loadUrl(urlStr)
        }

        // Re-check the session state whenever the session manager signs out or restores
        // the session, while the activity is started.
        val sessionManager = sessionManager
        // Registered only between onStart and onStop, so sign-out or restore while stopped is not
        // seen here; onResume calls checkSessionState to cover that gap.
        val listener: SessionManager.SessionManagerListener = object : SessionManager.SessionManagerListener {

            override fun onSigningIn() {
            }

            override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
            }

            override fun onSigningOut() {
            }

            override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
                checkSessionState()
            }

            override fun onRestoringSession() {
                checkSessionState()
            }
        }

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Log.d("On Start")
                sessionManager.addListener(listener)
            }

            override fun onStop(owner: LifecycleOwner) {
                sessionManager.removeListener(listener)
                Log.d("OnStop")
            }
        })
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        // Check for an ongoing call on resume and show call activity if appropriate
        if(session.phoneCallManager != null) {
            // An already connected call takes over from this screen on resume.
            if (session.phoneCallManager!!.getConnectedPhoneCall() != null) {
                startPrivateCallActivity()
            }
        }
        checkSessionState()
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_activity_web_view, menu)
        return true
    }

    /**
     * {@inheritDoc}
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        if(id == R.id.activitywebview_done){
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /*
     * Starts the private call activity when a call is
     * started from here or from another activity.
     */
    private fun startPrivateCallActivity() {
        val homeActivityIntent = Intent(
            this,
            ActivityHome::class.java
        )
        // CLEAR_TOP reuses an existing ActivityHome and drops the activities above it.
        homeActivityIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        homeActivityIntent.action = "ACTION_PRIVATE_CALL"
        // Finishing first keeps Back from returning to this web view after the call screen opens.
        finish()
        startActivity(homeActivityIntent)
    }

    /**
     * The following constants are to be used as extras on the Intent used to launch the
     * ActivityWebView class.
     */
    companion object {
        const val WEB_VIEW_TITLE_EXTRA_KEY = "com.zalvidor.wave512.web_view_title"
        const val WEB_VIEW_URL_EXTRA_KEY = "com.zalvidor.wave512.web_view_url"
        const val WEB_VIEW_ENABLE_JAVASCRIPT_EXTRA_KEY = "com.zalvidor.wave512.enable_javascript"

        /*
         *  The client to use with the WebView
         */
        private val mWebViewClient: WebViewClient = WebViewClient()
    }
}
