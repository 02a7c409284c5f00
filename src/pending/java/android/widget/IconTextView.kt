package android.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.Renrivo.android.icons.iconify.Iconify

/**
 * A text view showing an icon-font glyph (its text); the style picks the font's solid (bold) or regular face.
 */
open class IconTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setStyle(style: Iconify.FAIconStyle?) {
        val solid = style == Iconify.FAIconStyle.SOLID
        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(typeface, if (solid) 900 else 400, false)
        } else {
            Typeface.create(typeface, if (solid) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
