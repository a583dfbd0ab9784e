/*
 * Each setter builds a two-entry ColorStateList, with the given colour for the checked state and a
 * colour read from the current theme for every other state, and installs it as the thumb or track
 * tint. Calling a setter again replaces the whole list.
 */
package com.valnomex.esigna.mobile.components.customswitch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Switch whose thumb and track take custom colours while checked; unchecked they keep the
 * theme's switch colours.
 */
public class CustomColorSwitchCompat extends SwitchCompat {

    public CustomColorSwitchCompat(Context context) {
        super(context);
    }

    public CustomColorSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The unchecked thumb uses the theme's colorSwitchThumbNormal, or light grey when the theme
     * lacks it.
     */
    public void setToggleOnColor(int color) {
        setThumbTintList(checkedColors(color, themeColor(androidx.appcompat.R.attr.colorSwitchThumbNormal, Color.LTGRAY)));
    }

    public void setBgOnColor(int color) {
        // Unchecked, the theme's track is the foreground colour at 30% opacity.
        setTrackTintList(checkedColors(color, ColorUtils.setAlphaComponent(themeColor(android.R.attr.colorForeground, Color.BLACK), 77)));
    }

    /**
     * Order matters: a ColorStateList returns the first entry whose states match, and the empty
     * state set matches everything, so it must come last.
     */
    private static ColorStateList checkedColors(int checked, int unchecked) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checked, unchecked});
    }

    private int themeColor(int attr, int defaultColor) {
        TypedArray attributes = getContext().obtainStyledAttributes(new int[]{attr});
        ColorStateList colors = attributes.getColorStateList(0);
        attributes.recycle();
        // Takes the colour for the enabled state; an attribute missing from the theme leaves
        // colors null, and then defaultColor is used.
        return colors != null ? colors.getColorForState(ENABLED_STATE_SET, defaultColor) : defaultColor;
    }
}
