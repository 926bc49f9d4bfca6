// Stand-in for the vendor's permission-tips view (com.baijiahulian.common.permission): a plain text banner.
package com.baijiahulian.common.permission;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class PermissionTipsView extends TextView {

    public PermissionTipsView(Context context, CharSequence tip) {
        super(context);
        setText(tip);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC333333);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
