package com.baijiayun.liveuibase.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.switchCompat.MultiSwitchCompat;

import java.util.Arrays;

/**
 * A setting's switch: "on" at index 0 and "off" at index 1, unless given other options.
 */
public class SettingSwitch extends MultiSwitchCompat {

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSubOptionList(Arrays.asList(context.getString(R.string.bjy_base_setting_on),
                context.getString(R.string.bjy_base_setting_off)));
    }

    public void setCheckedStatus(boolean open) {
        setCheckedPosition(open ? 0 : 1);
    }

    /**
     * Shows the state without reporting it when notify is false, as after a refused change;
     * otherwise the listener hears it as a pick.
     */
    public void setCheckedStatus(boolean open, boolean notify) {
        setCheckedStatus(open);
        if (notify) {
            getChildAt(open ? 0 : 1).performClick();
        }
    }
}
