package android.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.Renrivo.android.icons.iconify.Iconify

/**
 * A text view showing an icon-font glyph (its text); the style picks the font's solid, regular or light face.
 */
open class IconTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setStyle(style: Iconify.FAIconStyle?) {
        val weight = when (style) {
            Iconify.FAIconStyle.SOLID -> 900
            Iconify.FAIconStyle.LIGHT -> 300
            else -> 400
        }
        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(typeface, weight, false)
        } else {
            Typeface.create(typeface, if (weight > 400) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
