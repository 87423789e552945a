package com.zalvidor.wave512.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityWebView
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.util.WaveUtils
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform
import javax.inject.Inject

/**
 * A [PreferenceFragment] implementation showing the About screen.
 */
class FragmentSettingsAbout : PreferenceFragment() {

    /**
     * Set in onCreate by casting the host activity, so the fragment must be hosted by
     * ActivitySettings or the cast throws ClassCastException.
     */
    private var activitySettings: ActivitySettings? = null

    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var preferences: PreferenceProvider
    @Inject
    lateinit var session: WaveSessionController
    @Inject
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activitySettings = activity as ActivitySettings
        val app = activitySettings!!.application as ApplicationWave
        // Must run before analyticsManager and sessionManager are used below; reading a lateinit
        // field earlier throws.
        app.component.inject(this)

        analyticsManager.sendAboutSettingsVisible()

        addPreferencesFromResource(R.xml.preferences_about)

        //Set Summary for app version and build version
        val simpleVersionName = WaveUtils.getSimpleVersionName(activity)
        val version = findPreference("screen_about_version")
        version.summary = simpleVersionName

        val buildVersion = WaveUtils.getVersionCode(activity).toString()
        val versionBuild = findPreference("screen_about_build_version")
        versionBuild.summary = buildVersion

        //OSS Webpage
        findPreference("screen_legal_info")?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                val context = preference.context
                showWebViewForURL(context, LEGAL_INFO_URL)
                // Returning true marks the click as handled.
                true
            }

        //Implement Preference Click to open Privacy Webpage
        findPreference("screen_privacy_policy")?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                val context = preference.context
                showWebViewForURL(context, PRIVACY_POLICY_URL)
                true
            }

        //Set Current Server and Proxy Versions in About
        val protocolVersion = sessionManager.getProxyVersion()
        // A null proxy version shows an empty summary instead of failing.
        val sProxyVersion = if (protocolVersion == null) "" else protocolVersion.asString()
        val proxyVersionPref = findPreference("screen_account_proxy")
        proxyVersionPref.summary = sProxyVersion

        val currentServer = sessionManager.currentServerAddress
        val preCurrentServer = findPreference("screen_account_server")
        preCurrentServer.summary = currentServer

        val copyrightFormattedString = getString(R.string.settings_about_copyright_description_company_name_formatted)
        val copyrightString = String.format(copyrightFormattedString, getString(R.string.copyright_year), getString(R.string.settings_copyright))
        val preCopyright = findPreference("screen_about_copyright")
        preCopyright.summary = copyrightString

        //Retrieve trademark string
        val trademarkString = getString(R.string.settings_trademark)
        val preTrademark = findPreference("screen_about_trademark")
        preTrademark.summary = trademarkString
    }

    override fun onResume() {
        // Sent before super.onResume on every resume, not only when the fragment is created.
        session.analytics.sendScreenName("Image~About")
        super.onResume()
        //Set Toolbar
        activitySettings?.setupToolbar(R.string.settings_about_title)
    }

    private fun showWebViewForURL(context: Context, url: String) {
        // A short please-wait toast appears, then the web view activity starts with the address
        // stored under the extra key below.
        WtcUtilsPlatform.toastShort(context, R.string.please_wait)

        val intent = Intent(context, ActivityWebView::class.java)
        intent.putExtra("com.zalvidor.wave512.web_view_url", url)
        startActivity(intent)
    }
}
