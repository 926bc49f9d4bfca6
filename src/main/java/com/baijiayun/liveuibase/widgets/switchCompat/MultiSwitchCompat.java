/*
 * Lays the options out as radio buttons in a horizontal row and keeps at most one checked by
 * unchecking the rest on each pick. The row's enabled state is passed down to every button.
 */
package com.baijiayun.liveuibase.widgets.switchCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.List;

/**
 * A row of options of which one is checked. A user's pick reports the option and its index;
 * checking from code reports nothing.
 */
public class MultiSwitchCompat extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton button, int index);
    }

    private OnCheckedChangeListener listener;

    public MultiSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Replaces all buttons, so no option is checked until setCheckedPosition is called again. The
     * new buttons copy the row's current enabled state.
     */
    public void setSubOptionList(List<String> options) {
        removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(options.get(i));
            button.setEnabled(isEnabled());
            int index = i;
            // The index is fixed per button. Checking comes before the listener, so the listener
            // sees the row already updated.
            button.setOnClickListener(v -> {
                setCheckedPosition(index);
                if (listener != null) {
                    listener.onCheckedChanged(button, index);
                }
            });
            addView(button);
        }
    }

    /**
     * A position out of range, such as -1, leaves every option unchecked.
     */
    public void setCheckedPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CompoundButton) getChildAt(i)).setChecked(i == position);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
