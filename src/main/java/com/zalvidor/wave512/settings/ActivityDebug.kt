/*
 * Shows a searchable, color-coded log viewer and lets the user mail the file logs. loadLog builds
 * a header from an optional intent message plus app, device and server details, then starts
 * LogReaderTask. That task takes its raw text from an intent extra, the saved-state copy or the
 * device logcat, colors each line, and hands batches to LogAdapter on the main thread. When
 * reading ends, the adapter puts the header first, trims the oldest lines to fit EMAIL_MAX_BYTES
 * and rebuilds its joined text. header and logRaw are kept in the saved bundle, so a recreated
 * screen reuses the same text, while clear and refresh null them first.
 */
package com.zalvidor.wave512.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.WaveLogCat
import com.zalvidor.wave512.thinclient.util.WaveUtils
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform
import com.zalvidor.wave512.util.FileLogger
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import com.zalvidor.wave512.views.BannerManager
import java.io.BufferedReader
import java.io.File
import java.io.StringReader
import java.util.regex.Pattern
import javax.inject.Inject

class ActivityDebug : WAVEParentActivity(), SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    /**
     * Injected in onCreate before any banner call; onResume points it at the banner holder and
     * onDestroy releases it.
     */
    @Inject lateinit var bannerManager: BannerManager

    /**
     * Routes session messages to handleMessage; it is registered with the lifecycle through
     * WaveSessionControllerAttacher at the end of onCreate.
     */
    private val handler = WtcWeakReferenceHandler(this, ActivityDebug::class.java.simpleName)
    private val logAdapter: LogAdapter by lazy { LogAdapter(this) }
    /**
     * Row the user last tapped, or -1 when none; onQueryTextChange starts its search here.
     */
    private var positionSelected = -1
    /**
     * Row of the last search hit, or -1; a submitted query resumes one row past it, so the first
     * submit starts at row 0.
     */
    private var positionFound = -1
    /**
     * Header text shown above the log; null means loadLog must rebuild it.
     */
    private var header: String? = null
    /**
     * Raw log text from the last read, saved across recreation so the task can skip reading logcat
     * again.
     */
    private var logRaw:String? = null

    /**
     * Device and version summary used both in the on-screen header and as the mail body; a missing
     * proxy version is quoted as an empty string.
     */
    private val userData: String
        get() {
            val linefeed = LINEFEED
            return StringBuilder()
                .append("Version: ")
                .append(WaveUtils.getVersionName(this))
                .append(linefeed)
                .append("OS: ")
                .append(WaveUtils.getOsVersion())
                .append(linefeed)
                .append(" Device: ")
                .append(WaveUtils.getDeviceName())
                .append(linefeed)
                .append("Server: ")
                .append(WtcString.quote(sessionManager.getProxyVersion()?.asString() ?: ""))
                .append(linefeed)
                .toString()
        }

    /**
     * Both handled message codes only refresh the banner; any other code is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            449 -> bannerManager.handle()
            450 -> bannerManager.handle()
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ApplicationWave).component.inject(this)
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
        setContentView(R.layout.activity_debug)

        // A restored header and logRaw make the following loadLog(false) show the same text
        // instead of re-reading the log.
        savedInstanceState?.apply {
            header = getString("header")
            logRaw = getString("logRaw")
        }

        (findViewById<View>(R.id.activitydebug_list) as ListView).onItemClickListener = this
        (findViewById<View>(R.id.activitydebug_list) as ListView).isFastScrollEnabled = true
        setupToolbar()
        // Runs before the session observer is added, so the log read starts as soon as the view
        // exists.
        loadLog(false)
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }

    public override fun onResume() {
        super.onResume()
        // The target view must be set before handle so the banner has a place to draw.
        bannerManager.setTargetView(findViewById(R.id.banner_holder))
        bannerManager.handle()
        setupToolbar()
    }

    public override fun onDestroy() {
        super.onDestroy()
        bannerManager.clear(findViewById(R.id.banner_holder))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("header", header)
        outState.putString("logRaw", logRaw)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.activity_debug, menu)
        // The search field reports both typing and submit to this activity.
        menu.findItem(R.id.menu_find)?.let {
            MenuItemCompat.getActionView(it).also {
                (it as SearchView).apply {
                    queryHint = resources.getString(R.string.search_hint)
                    setOnQueryTextListener(this@ActivityDebug)
                }
            }
        }

        val extras = intent.extras
        // A log passed in through the intent (a message or a raw log) is not the device log, so
        // clearing and refreshing the device log would not change what is shown.
        var onDevice = true
        if (extras != null && extras.containsKey(EXTRA_MESSAGE)) {
            onDevice = false
        } else if (extras != null && extras.containsKey(EXTRA_LOG_RAW)) {
            onDevice = false
        }

        menu.findItem(R.id.menu_debug_clear).isVisible = onDevice

        // Only show the share menu item if file logging is enabled.
        menu.findItem(R.id.menu_share).isVisible = FileLogger.isEnabled

        menu.findItem(R.id.menu_refresh).isVisible = onDevice

        // Always show the toggle file logging menu item.
        val menuItem = menu.findItem(R.id.menu_toggle_file_logging)
        // The title reflects the current FileLogger state each time the menu is built.
        if (FileLogger.isEnabled) {
            menuItem.setTitle(R.string.debug_disable_logging)
        } else {
            menuItem.setTitle(R.string.debug_enable_logging)
        }

        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_debug_clear -> {
                // Clears both the in-memory logcat and the log files, then reloads with clear=true
                // so the cached header and raw text are dropped too.
                WaveLogCat.clear()
                FileLogger.clearLogs()
                loadLog(true)
                return true
            }
            R.id.menu_find -> {
                // Opens the search field from the menu item itself, in the same way
                // onCreateOptionsMenu sets it up.
                MenuItemCompat.getActionView(menuItem).also {
                    (it as SearchView).apply {
                        queryHint = resources.getString(R.string.search_hint)
                        isIconified = false
                    }
                }
                return true
            }
            R.id.menu_refresh -> {
                // clear=true drops the cached raw text, so the task reads logcat afresh.
                loadLog(true)
                return true
            }
            R.id.menu_share -> {
                emailWithFileProvider()

                return true
            }
            R.id.menu_toggle_file_logging -> {
                // Turning logging off also deletes the existing log files; invalidateOptionsMenu
                // then rebuilds the menu, which resets the title and share visibility from the new
                // state.
                if (FileLogger.isEnabled) {
                    FileLogger.isEnabled = false
                    FileLogger.clearLogs()
                    menuItem.setTitle(R.string.debug_disable_logging)
                } else {
                    FileLogger.isEnabled = true
                    menuItem.setTitle(R.string.debug_enable_logging)
                }
                // Force the menu to redraw.
                invalidateOptionsMenu()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Nothing is sent when there are no log files.
     */
    private fun emailWithFileProvider() {
        // Each log file is sent as a separate attachment.
        val logFiles = FileLogger.logs
        if (logFiles.isNotEmpty()) {
            var uris: ArrayList<Uri>? = null
            // If a file cannot be mapped, the exception stops the loop but the URIs gathered so
            // far are still sent.
            try {
                uris = ArrayList()
                for (logFile: File in logFiles) {
                    // The FileProvider authority is the package name plus the activity's local
                    // class name, so the manifest provider must use that same string.
                    val uri = FileProvider.getUriForFile(applicationContext, packageName + "." + localClassName, logFile)
                    if (uri != null) {
                        uris.add(uri)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val subject = getString(R.string.debug_email_logs_subject)
            composeEmailWithAttachment(subject, uris)
        }
    }

    @Suppress("SameParameterValue")
    private fun composeEmailWithAttachment(subject: String, attachments: ArrayList<Uri>?) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL_ADDRESS))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)

        intent.putExtra(Intent.EXTRA_TEXT, userData)

        // One attachment goes as a single stream and several go as a list; a null or empty list
        // adds no stream.
        when {
            attachments == null -> { }
            attachments.size == 1 -> intent.putExtra(Intent.EXTRA_STREAM, attachments[0])
            attachments.size > 1 -> intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
        }

        // When no app can handle the intent, nothing happens and no error is shown.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * clear=true forces both the header and raw text to be rebuilt; false reuses what onCreate
     * restored.
     */
    private fun loadLog(clear: Boolean) {

        if (clear) {
            logRaw = null
            header = null
        }

        // The intent message, if any, comes first, followed by a blank line and the device
        // summary.
        if (header == null) {
            val buf = StringBuilder()
            intent.extras?.getString(EXTRA_MESSAGE)?.let {
                if (!WtcString.isNullOrEmpty(it)) {
                    buf.append(it).append(LINEFEED).append(LINEFEED)
                }
            }
            header = buf.append(userData).toString() }

        val lv = (findViewById<View>(R.id.activitydebug_list) as ListView)
        lv.adapter = logAdapter
        // A null entry tells the adapter to empty its rows and length count before new batches
        // arrive.
        logAdapter.addLogLines(listOf(null))

        // Start time for the duration shown in the toast when reading ends.
        val now = System.currentTimeMillis()

        setProgressBarIndeterminateVisibility(true)
        LogReaderTask(this, object : LogReaderTask.LogReaderTaskListener {
            // Called on the background thread before any lines are published, so logRaw holds the
            // text that onSaveInstanceState will store.
            override fun onLogRawLoaded(logRaw: String) {
                this@ActivityDebug.logRaw = logRaw
            }

            // Batches arrive on the main thread through onProgressUpdate, in file order.
            override fun onLogLines(logLines: List<Spanned>) = logAdapter.addLogLines(logLines)

            override fun onLogEnd() {
                // Called once after all batches, so trimming to EMAIL_MAX_BYTES sees every line.
                logAdapter.setHeaderAndMaxTextLength(newSpannableString(header, Color.BLACK, Typeface.BOLD), EMAIL_MAX_BYTES)
                val length = logAdapter.text.length
                val message = "onLogEnd: ${System.currentTimeMillis() - now}ms, $length bytes"

                WtcUtilsPlatform.toastLong(this@ActivityDebug, message)
                setProgressBarIndeterminateVisibility(false)
            }
        }).execute(logRaw)
    }

    // Reads the log in the background and publishes colored lines in batches.
    private class LogReaderTask(private val activity: Activity, private val listener: LogReaderTaskListener) :
            AsyncTask<String, List<Spanned>, Unit>() {

        /**
         * Callbacks from the reader: raw text once, line batches as they are published, then the
         * end signal.
         */
        interface LogReaderTaskListener {
            fun onLogRawLoaded(logRaw: String)
            fun onLogLines(logLines: List<Spanned>)
            fun onLogEnd()
        }

        /**
         * The source is chosen in this order: intent raw log, then the restored raw text, then a
         * logcat read capped at EMAIL_MAX_BYTES.
         */
        override fun doInBackground(vararg params: String) {
            var myPid = android.os.Process.myPid()
            val restoredRaw: String? = params.firstOrNull()

            activity.intent.apply {
                val extras = activity.intent.extras
                val logRaw = when {
                    extras != null && extras.containsKey(EXTRA_LOG_RAW) -> {
                        // A passed-in log may carry its own process id, so its lines are colored
                        // as that process rather than this one.
                        if (extras.containsKey(EXTRA_LOG_PID)) {
                            myPid = extras.getInt(EXTRA_LOG_PID)
                        }
                        extras.getString(EXTRA_LOG_RAW) ?: ""
                    }
                    restoredRaw != null -> restoredRaw
                    else -> WaveLogCat.load(EMAIL_MAX_BYTES)
                }

                listener.onLogRawLoaded(logRaw)

                // 01-06 14:04:58.135  5038  5928 I ApiPipeReader: pipeRead: NT
                val pattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3} +(\\d+) +\\d+ (\\w) .+: .*")

                var out: ArrayList<Spanned>? = null

                try {
                    // Empty text is read as the marker line alone, so the list gets one blank row
                    // instead of none.
                    val sr = StringReader(if (WtcString.isNullOrEmpty(logRaw)) "--------- beginning of /dev/log/main" else logRaw)
                    val br = BufferedReader(sr)

                    while (true) {
                        val line = br.readLine() ?: break

                        // Marker lines become empty rows; the adapter later adds its own gray
                        // marker after the header.
                        if (line.startsWith("--------- beginning of /dev/log/main")) {
                            out = accumulate(out, SpannableString(""))

                            continue
                        }

                        var color = ContextCompat.getColor(activity, R.color.debug_normal)
                        val matcher = pattern.matcher(line)
                        if (matcher.matches() && Integer.valueOf(matcher.group(1)) == myPid) {
                            color = when (matcher.group(2)[0]) {
                                'I' -> ContextCompat.getColor(activity, R.color.debug_level_info)
                                'D' -> ContextCompat.getColor(activity, R.color.debug_level_debug)
                                'W' -> ContextCompat.getColor(activity, R.color.debug_level_warning)
                                'E' -> ContextCompat.getColor(activity, R.color.debug_level_error)
                                else -> ContextCompat.getColor(activity, R.color.debug_level_verbose)
                            }
                        }

                        // Any level-colored line is bold, so own-process lines stand out from the
                        // rest.
                        val style = if (color == ContextCompat.getColor(activity, R.color.debug_normal)) Typeface.NORMAL else Typeface.BOLD

                        out = accumulate(out, newSpannableString(line, color, style))
                    }

                    // Publishes the last partial batch of fewer than ACCUMULATOR_MAX lines.
                    out = flush(out)
                    br.close()
                } catch (ex: Exception) {
                    // On failure the error is logged and shown as a red bold row after any lines
                    // still pending.
                    Log.e("doInBackground(...) + " + ex.localizedMessage)
                    flush(accumulate(out, newSpannableString("EXCEPTION doInBackground $ex", Color.RED, Typeface.BOLD)))
                }

            }
        }

        /**
         * Runs on the main thread once doInBackground returns.
         */
        override fun onPostExecute(result: Unit) = listener.onLogEnd()

        override fun onProgressUpdate(vararg progress: List<Spanned>) {
            progress.forEach {
                listener.onLogLines(it)
            }
        }

        /**
         * Adds a line to the pending batch, creating the batch if needed; at ACCUMULATOR_MAX lines
         * it publishes it and returns null so the next call starts a new list.
         */
        private fun accumulate(out: ArrayList<Spanned>?, line: Spanned): ArrayList<Spanned>? {

            (out ?: run { ArrayList<Spanned>() }).also {

                it.add(line)

                return if (it.size >= ACCUMULATOR_MAX) {
                    flush(out)
                } else {
                    it
                }
            }
        }

        /**
         * Publishes a copy of the batch and returns null; a null batch publishes nothing.
         */
        private fun flush(out: ArrayList<Spanned>?): ArrayList<Spanned>? {

            out?.let {
                publishProgress(it.toList())
                return null
            }

            return out
        }

    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        positionSelected = position
    }

    /**
     * Each submit searches from one past the last hit, so pressing search again moves to the next
     * match.
     */
    override fun onQueryTextSubmit(sub: String): Boolean {
        findPosition(positionFound + 1, sub)
        return true
    }

    /**
     * Typing searches from the tapped row, or else from the first visible row, so the current
     * match is found again as the query grows.
     */
    override fun onQueryTextChange(sub: String): Boolean {
        if (!WtcString.isNullOrEmpty(sub)) {
            val position = when {
                positionSelected != -1 -> positionSelected
                else -> (findViewById<View>(R.id.activitydebug_list) as ListView).firstVisiblePosition
            }

            findPosition(position, sub)
        }

        return true
    }

    /**
     * An out-of-range start, including -1, restarts the search at row 0.
     */
    private fun findPosition(startPosition: Int, sub: String) {
        positionFound = logAdapter.findFirstPosition(when {
            startPosition in 0 until logAdapter.count -> startPosition
            else -> 0
        }, sub)

        when {
            positionFound != -1 -> {
                logAdapter.setHighlight(positionFound)

                val lv = (findViewById<View>(R.id.activitydebug_list) as ListView)
                // A hit that is off screen is scrolled to smoothly; a visible one is just
                // selected.
                if (positionFound > lv.lastVisiblePosition || positionFound < lv.firstVisiblePosition) {
                    (findViewById<View>(R.id.activitydebug_list) as ListView).smoothScrollToPosition(positionFound)
                } else {
                    (findViewById<View>(R.id.activitydebug_list) as ListView).setSelection(positionFound)
                }
            }
            else -> WtcUtilsPlatform.toastLong(this@ActivityDebug, resources.getString(R.string.reached_end_of_log_msg))
        }
    }

    fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.activitydebug_toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = resources.getString(R.string.debug_title)
            // The subtitle is shown only when debugging is enabled in preferences.
            actionBar.subtitle = if (preferences.debugEnabled) resources.getString(R.string.debug_title) else ""
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.show()
        }
    }

    private class LogAdapter(context: Context) : BaseAdapter() {
        /**
         * Holds only the header and marker, so its length is the fixed part of the size budget.
         */
        private val stringBuilder = SpannableStringBuilder()
        private val items: MutableList<Spanned> = ArrayList<Spanned>()
        /**
         * Full text of all rows joined by line feeds, rebuilt in setHeaderAndMaxTextLength; its
         * length is the byte count shown in the toast.
         */
        val text: CharSequence = SpannableStringBuilder()
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private var positionHighlighted = -1
        /**
         * Length of the log rows only, counting one extra for each row's line feed; header rows
         * are not included.
         */
        private var itemsTextLength = 0

        /**
         * Case-insensitive search from position onward, using the display locale on both sides;
         * returns the row index or -1.
         */
        fun findFirstPosition(position: Int, sub: String): Int {
            var ret = position
            val lit = items.listIterator(position)

            while (lit.hasNext()) {
                if (lit.next().toString().lowercase(WaveUtils.getDefaultLocaleForDisplay()).
                                contains(sub.lowercase(WaveUtils.getDefaultLocaleForDisplay()))) {
                    return ret
                }
                ret++
            }

            return -1
        }

        /**
         * Puts the header and a gray marker as rows 0 and 1, then drops the oldest log row (index
         * 2) until log rows plus header fit. For example, with max 57344, a 300-character header
         * part and 60000 characters of rows, rows are removed until 57044 or fewer remain.
         */
        fun setHeaderAndMaxTextLength(header: Spanned, maxTextLength: Int) {

            val beginning = newSpannableString("--------- beginning of /dev/log/main", Color.GRAY, Typeface.BOLD)

            stringBuilder.clear()
            stringBuilder.append(header).append(LINEFEED).append(beginning).append(LINEFEED)
            items.add(0, header)
            items.add(1, beginning)

            // A limit of zero or less keeps every row.
            if (maxTextLength > 0) {
                while (itemsTextLength + stringBuilder.length > maxTextLength) {
                    items.removeAt(2).apply {
                        itemsTextLength -= length + 1
                    }
                }
            }

            text as SpannableStringBuilder
            text.clear()
            for (i in items) {
                text.append(i).append(LINEFEED)
            }

            notifyDataSetChanged()
        }

        /**
         * A null entry empties the rows and resets the length count; any other entry is appended
         * and counted with one extra for its line feed.
         */
        fun addLogLines(logLines: List<Spanned?>) {
            logLines.forEach {
                if (it == null) {
                    items.clear()
                    itemsTextLength = 0
                } else {
                    items.add(it)
                    itemsTextLength += it.length + 1
                }
            }
            notifyDataSetChanged()
        }

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Spanned = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Reuses the recycled row view when given one, and paints only the highlighted row yellow.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val v = when {
                view == null -> inflater.inflate(R.layout.row_item_debug_list_item, parent, false)
                else -> view
            }

            (Utils.ViewHolder.get(v, R.id.textViewLogLine) as TextView)
                    .apply {
                        text = items[position]
                        setBackgroundColor(when(position) {
                            positionHighlighted -> Color.YELLOW
                            else -> Color.TRANSPARENT
                        })
                    }

            return v
        }

        /**
         * Only one row is highlighted at a time; a new call moves the highlight.
         */
        fun setHighlight(position: Int) {
            positionHighlighted = position
            notifyDataSetChanged()
        }

    }

    companion object {
        /**
         * The same limit caps both the logcat read and the on-screen trimming, so the text stays
         * within the mail size budget; 56 * 1024 is 57344.
         */
        var EMAIL_MAX_BYTES = 56 * 1024
        const val EXTRA_LOG_RAW = "EXTRA_LOG_RAW"
        const val EXTRA_LOG_PID = "EXTRA_LOG_PID"
        const val EXTRA_MESSAGE = "EXTRA_MESSAGE"

        private const val EMAIL_ADDRESS = "logs@support.example"
        private val LINEFEED = WaveUtils.LINEFEED
        private const val FAKE_LOG_LINES = 0

        private const val TYPEFACE_FAMILY = "monospace"
        private const val TYPEFACE_SIZE = 0.80F // 80% of the default size
        /**
         * Number of lines per published batch.
         */
        private const val ACCUMULATOR_MAX = 250

        /**
         * Applies the spans to the whole text; a typeface of -1, an empty family or a NaN size
         * skips that span.
         */
        private fun newSpannableString(
            text: String?,
            color: Int,
            typeface: Int,
            typefaceFamily: String? = TYPEFACE_FAMILY,
            typefaceSize: Float = TYPEFACE_SIZE
        ): SpannableString {
            return SpannableString(text).also {
                val length = it.length
                it.setSpan(ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (typeface != -1) it.setSpan(StyleSpan(typeface), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (!WtcString.isNullOrEmpty(typefaceFamily)) it.setSpan(TypefaceSpan(typefaceFamily), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (!java.lang.Float.isNaN(typefaceSize)) it.setSpan(RelativeSizeSpan(typefaceSize), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
