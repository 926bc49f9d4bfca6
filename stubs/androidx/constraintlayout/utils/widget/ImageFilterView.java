// Stand-in for ConstraintLayout 2's ImageFilterView (the project stays on ConstraintLayout 1.1.3, which the build's aapt reads): a plain image view.
package androidx.constraintlayout.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageFilterView extends AppCompatImageView {
    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
