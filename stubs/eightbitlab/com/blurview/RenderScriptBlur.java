// Stand-in for BlurView's RenderScript blur algorithm (eightbitlab.com.blurview, served only from JitPack).
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) { }
}
