/*
 * Material text input field whose constructor maps the editFontName attribute to one of three
 * typeface assets loaded through the Statics cache. 2 is light, 3 is bold, and 1 or any other
 * value is normal.
 */
package com.valnomex.esigna.mobile.sede.helpers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.resources.StringIds;
import app.core.mobile.shared.main.StyleableIds;

import com.google.android.material.textfield.TextInputEditText;
import com.valnomex.esigna.mobile.sede.helpers.Statics;

public class CustomEditText extends TextInputEditText {

    public CustomEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.CustomEditText);
        int count = attributes.getIndexCount();
        // Only attributes present in XML are visited, so without editFontName the theme's typeface
        // is kept.
        for(int i = 0; i < count; i++) {
            int attrId = attributes.getIndex(i);
            if(attrId == StyleableIds.CustomEditText_editFontName) {
                // A missing or broken font asset throws a RuntimeException that is caught here,
                // leaving the current typeface.
                try {
                    int font = attributes.getInt(attrId, 1);
                    Typeface tf;
                    switch (font) {
                        case 2: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_light));
                            break;
                        case 3: tf = Statics.getTypeface(context, context.getString(StringIds.typeface_bold));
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
        // Returns the styled array to the framework; it must not be read after this.
        attributes.recycle();
    }

}
