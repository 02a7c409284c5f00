// Stand-in for Dimezis' BlurView library (eightbitlab.com.blurview, served only from JitPack): a plain
// FrameLayout that shows its children over the content without blurring it.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurView(Context context) { super(context); }
    public BlurView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Facade setupWith(ViewGroup rootView) { return new Facade(); }

    /** The settings of the blur; nothing is blurred here. */
    public static class Facade {
        public Facade setFrameClearDrawable(Drawable d) { return this; }
        public Facade setBlurAlgorithm(RenderScriptBlur algorithm) { return this; }
        public Facade setBlurRadius(float radius) { return this; }
        public Facade setBlurAutoUpdate(boolean enabled) { return this; }
        public Facade setHasFixedTransformationMatrix(boolean fixed) { return this; }
    }
}
