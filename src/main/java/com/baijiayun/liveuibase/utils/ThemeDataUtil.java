/*
 * Resolves theme colour attributes, optionally with a new alpha, and builds the common window
 * background from them with DrawableBuilder.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;

/**
 * Colours of the live room's theme config: the context's theme when it sets the attribute,
 * otherwise the default config style.
 */
public class ThemeDataUtil {

    private ThemeDataUtil() {
    }

    @ColorInt
    public static int getColorFromThemeConfigByAttrId(Context context, @AttrRes int attrId) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a direct colour value is returned as it is; otherwise a
        // referenced colour resource is loaded through ContextCompat.
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
        }
        // Reached when the theme lacks the attribute or gives neither a colour nor a resource; if
        // UibaseThemeConfig lacks it too, the result is transparent.
        TypedArray array = context.obtainStyledAttributes(R.style.UibaseThemeConfig, new int[]{attrId});
        try {
            return array.getColor(0, Color.TRANSPARENT);
        } finally {
            array.recycle();
        }
    }

    /**
     * The theme colour with its alpha replaced, alpha in 0..1.
     */
    @ColorInt
    public static int getColorFromThemeConfigByAttrIdWithAlpha(Context context, @AttrRes int attrId, float alpha) {
        int color = getColorFromThemeConfigByAttrId(context, attrId);
        // Alpha 0.5 rounds to 128, so 0xFF112233 becomes 0x80112233; the mask keeps the red, green
        // and blue bytes.
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Background of the floating windows: the theme's window colour, rounded, with a thin stroke.
     */
    public static Drawable getCommonWindowBg(Context context) {
        // A new drawable is built on each call, so changing one caller's drawable does not affect
        // another's.
        return new DrawableBuilder()
                .rectangle()
                .solidColor(getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .strokeWidth(DisplayUtils.dip2px(context, 1))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                .build();
    }
}
