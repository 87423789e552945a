/*
 * Provides an edit text that keeps its contents away from autofill, suggestions and, by default,
 * the cut, copy and paste menu. XML attributes choose whether the selection menu stays, whether
 * suggestions are shown, whether the field is a password, and whether it takes URI text; these are
 * read once at construction and turned into an input type. A shared action mode callback empties
 * the menu whenever the decor menu is disabled.
 */
package com.zalvidor.wave512.views

import android.content.Context
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.zalvidor.wave512.R

class SecureEditText : AppCompatEditText {

    /**
     * Checked each time an action mode is created, so changing it later affects the next selection
     * or insertion menu.
     */
    var isDecorMenuEnabled: Boolean = false
    private var areSuggestionsEnabled: Boolean = false
    private var isPasswordField: Boolean = false
    private var isURIField: Boolean = false

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return true
        }

        // Returning true still opens the action mode, but with the menu cleared no items are
        // shown.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (!isDecorMenuEnabled) {
                menu.clear()
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }
    }

    /**
     * Reports the suggestions flag read from the attributes, which defaults to false.
     */
    override fun isSuggestionsEnabled(): Boolean {
        return areSuggestionsEnabled
    }

    /**
     * On API 26 and above the view declares no autofill type and, below, the getter and setter,
     * not important for autofill.
     */
    override fun getAutofillType(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View.AUTOFILL_TYPE_NONE
        } else {
            super.getAutofillType()
        }
    }

    override fun getImportantForAutofill(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View.IMPORTANT_FOR_AUTOFILL_NO
        } else {
            super.getImportantForAutofill()
        }
    }

    override fun setImportantForAutofill(mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The requested mode is ignored on API 26 and above, so callers cannot turn autofill
            // back on.
            super.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        } else {
            super.setImportantForAutofill(mode)
        }
    }

    /**
     * No attributes are read here, so the flags keep their false defaults and the menu is always
     * cleared.
     */
    constructor(context: Context) : super(context) {
        setActionModeCallbacksToSecure()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupCustomAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupCustomAttributes(context, attrs)
    }

    private fun setupCustomAttributes(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.SecureEditText, 0, 0
        )

        try {
            // Indices into R.styleable.SecureEditText
            isDecorMenuEnabled = array.getBoolean(1, false)
            areSuggestionsEnabled = array.getBoolean(3, false)
            // Unlike the other flags, this one defaults to true, so a field is treated as a
            // password unless the attribute says otherwise.
            isPasswordField = array.getBoolean(2, true)
            isURIField = array.getBoolean(0, false)

            if (!isDecorMenuEnabled) {
                setActionModeCallbacksToSecure()
            }

            // The URI text type replaces the current input type. The no-suggestions flag is then
            // ORed onto the result, and the password variation replaces the current variation,
            // except on a field declared as a visible password, which stays visible.
            var inputType: Int = if (isURIField) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI else getInputType()
            if (!areSuggestionsEnabled) inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // For example a plain TYPE_CLASS_TEXT field with all defaults ends up as text, no
            // suggestions and password variation.
            if (isPasswordField && (inputType and InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                inputType = (inputType and InputType.TYPE_MASK_VARIATION.inv()) or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setInputType(inputType)
        } finally {
            array.recycle()
        }
    }

    private fun setActionModeCallbacksToSecure() {
        // One callback serves both text selection and cursor insertion menus.
        customSelectionActionModeCallback = actionModeCallback
        customInsertionActionModeCallback = actionModeCallback
    }
}
