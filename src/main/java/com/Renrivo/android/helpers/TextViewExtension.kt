/*
 * Turns each match of a privacy-policy phrase into a clickable span whose click passes the matched
 * text, not a url, to the callback. It then sets LinkMovementMethod so the spans receive taps.
 */
package com.Renrivo.android.helpers

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import java.util.regex.Pattern

fun TextView.setTextWithLinkSupport(fullText : String, callback: (url: String) -> Unit) {
    val commentText = SpannableString(fullText)
    // The unescaped dot lets the German phrase match any one trailing character.
    val p = Pattern.compile("Datenschutzerklärung.|privacy policy")
    var m = p.matcher(commentText)

    while (m.find()) {
        val urlString = commentText.toString().substring(m.start(),(m.end()))
        commentText.setSpan(object : URLSpan(fullText) {
            override fun onClick(widget: View) {
                callback(urlString)
            }
        }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    setText(commentText)
    movementMethod = LinkMovementMethod.getInstance()
}
