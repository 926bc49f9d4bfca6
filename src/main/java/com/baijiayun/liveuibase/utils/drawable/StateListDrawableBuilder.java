/*
 * Collects up to three drawables through chained setters, then build turns them into one state
 * list drawable whose entries are added in a fixed order.
 */
package com.baijiayun.liveuibase.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a StateListDrawable; pressed and selected come before the normal state.
 */
public class StateListDrawableBuilder {

    private Drawable normal;
    private Drawable pressed;
    private Drawable selected;

    public StateListDrawableBuilder normal(Drawable drawable) {
        this.normal = drawable;
        return this;
    }

    public StateListDrawableBuilder pressed(Drawable drawable) {
        this.pressed = drawable;
        return this;
    }

    public StateListDrawableBuilder selected(Drawable drawable) {
        this.selected = drawable;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable drawable = new StateListDrawable();
        // A state list drawable shows the first entry whose states match, so pressed wins over
        // selected when both hold; a null drawable adds no entry.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            // The empty state set matches every state, so it goes last or it would hide the
            // others; without normal, an unmatched state shows nothing.
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }
}
