package com.baijiayun.liveuibase.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dialogs' name for the common state text view.
 */
public class StateTextView extends com.baijiayun.liveuibase.widgets.common.StateTextView {

    public StateTextView(Context context) {
        super(context);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
