/*
 * TextView whose constructor maps the fontName attribute to one of five typeface assets through
 * the Statics cache: 1 normal, 2 light, 3 bold, 4 Material Icons, 5 Font Awesome. Any unknown
 * value is treated as normal. Because typefaces are cached by asset path, many views with the same
 * font share one Typeface object.
 */
package com.valnomex.esigna.mobile.sede.helpers.views;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.resources.StringIds;
import app.core.mobile.shared.main.StyleableIds;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.CustomTextView);
        int count = attributes.getIndexCount();
        // Only attributes set in XML are visited, so a view without fontName keeps the theme's
        // typeface.
        for(int i = 0; i < count; i++) {
            int attrId = attributes.getIndex(i);
            if(attrId == StyleableIds.CustomTextView_fontName) {
                // Loading failures throw a RuntimeException, which is caught so inflation
                // continues with the current typeface.
                try {
                    // Example: fontName 4 loads the Material Icons asset, the same font
                    // ColoredIconTextView uses by default.
                    int font = attributes.getInt(attrId, 1);
                    Typeface tf;
                    switch (font) {
                        case 2: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_light));
                            break;
                        case 3: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_bold));
                            break;
                        case 4: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_material_icons));
                            break;
                        case 5: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_fontawesome));
                            break;
                        case 1:
                        default:
                            tf = Statics.getTypeface(context, context.getString(StringIds.typeface_normal));
                    }
                    if(tf != null) // don't bother changing if failed to load it.
                        setTypeface(tf);
                } catch(RuntimeException ex) {
                    Log.getStackTraceString(ex);
                }
            }
        }
        // Recycled after the loop, once no further reads from the array are needed.
        attributes.recycle();
    }
}
