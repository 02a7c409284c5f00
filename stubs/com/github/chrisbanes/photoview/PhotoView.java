// Stand-in for Chris Banes' PhotoView (JitPack only, not on Maven Central): a plain image view, no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
