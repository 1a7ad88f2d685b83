/*
 * Builds a vertical layout holding a label and an edit field, configured from the layout's hint
 * and inputType attributes; text, error and setText pass straight through to the inner field.
 */
package com.selsalix.motionvibe.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

/**
 * A text field with its label above it. The label is the android:hint of the layout, and
 * android:inputType is handed to the field (for example textPassword).
 */
class FloatingLabelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val editText = EditText(context)

    val text: String
        get() = editText.text.toString()

    var error: CharSequence?
        get() = editText.error
        set(value) {
            editText.error = value
        }

    init {
        orientation = VERTICAL
        // Indexes 0 and 1 below follow this array's order; a missing inputType falls back to plain
        // text, and recycle must come after both reads.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        val hint = a.getText(0)
        editText.inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT)
        a.recycle()
        label.text = hint
        // The hint goes only to the label, not the field, and an absent or empty hint hides the
        // label.
        label.isVisible = !hint.isNullOrEmpty()
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: String?) {
        editText.setText(text)
    }
}
