/*
 * Two separate mechanisms share this class. prefix and prefixHint are only drawn, while fixText is
 * real text held in place by an input filter. getInputText strips fixText. onDraw shows the hint
 * only when the whole text equals prefix exactly.
 */
package cn.lansabex.hyt_android.widget

import android.content.Context
import android.graphics.Canvas
import android.text.InputFilter
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that starts with a fixed text (e.g. the SMS signature "【运通通】") the user can't delete
 * or type into. getInputText() is what follows it, and the hint is drawn after it while nothing
 * follows.
 */
class PrefixEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var prefix: String = ""
    private var prefixHint: String = ""
    private var fixText: String = ""

    /**
     * The hint is drawn after prefix while the input is empty.
     */
    fun setPrefixAndHint(prefix: String, hint: String) {
        this.prefix = prefix
        this.prefixHint = hint
        invalidate()
    }

    /**
     * Puts fixText at the start (text already set keeps following it) and keeps it there: an edit
     * whose result would not start with it is dropped, so setText must include it too.
     */
    fun setFixText(fixText: String) {
        // Cleared first so that a filter added by an earlier call lets the setText below through.
        this.fixText = ""
        // Text that already starts with fixText is left alone, so a repeated call does not double
        // it.
        if (!text.toString().startsWith(fixText)) setText(fixText + text)
        setSelection(text!!.length)
        this.fixText = fixText
        // Adds to the existing filters rather than replacing them. Each call adds one more filter,
        // and all of them read the current fixText.
        filters = filters + InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            // Returning null accepts the edit; returning the replaced slice of dest keeps the old
            // text. With fixText "AB" and the text "ABc", deleting "B" would give "Ac", so that
            // edit is refused.
            if (result.startsWith(this.fixText)) null else dest.subSequence(dstart, dend)
        }
    }

    fun getInputText(): String {
        // removePrefix leaves the text unchanged if it does not start with fixText.
        return text.toString().removePrefix(fixText)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (prefixHint.isNotEmpty() && text.toString() == prefix) {
            val hintPaint = TextPaint(paint)
            hintPaint.color = currentHintTextColor
            // x is the text's start plus the width of prefix, so the hint follows the prefix on
            // the first line's baseline, in the hint colour.
            canvas.drawText(prefixHint, compoundPaddingLeft + paint.measureText(prefix), baseline.toFloat(), hintPaint)
        }
    }
}
