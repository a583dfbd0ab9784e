/*
 * TextView for icon glyphs. Its constructor reads the iconFont attribute and loads the chosen icon
 * font through the Statics typeface cache: 2 selects the Font Awesome asset and any other value
 * selects Material Icons. It then sets the text color to the icon color from the server
 * configuration when one is available.
 */
package com.valnomex.esigna.mobile.sede.helpers.views;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.resources.StringIds;
import app.core.mobile.shared.main.StyleableIds;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

public class ColoredIconTextView extends AppCompatTextView {

    public ColoredIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.ColoredIconTextView);
        int count = attributes.getIndexCount();
        // Only attributes actually set in XML appear here, so without iconFont the default
        // typeface stays.
        for (int i = 0; i < count; i++) {
            int attrId = attributes.getIndex(i);
            if (attrId == StyleableIds.ColoredIconTextView_iconFont) {
                // A font that can't be loaded throws a RuntimeException, which is caught so the
                // view still inflates.
                try {
                    // The default 1 falls into the Material Icons branch.
                    int font = attributes.getInt(attrId, 1);
                    Typeface tf;
                    switch (font) {
                        case 2:
                            tf = Statics.getTypeface(context, context.getString(StringIds.typeface_fontawesome));
                            break;
                        default:
                            tf = Statics.getTypeface(context, context.getString(StringIds.typeface_material_icons));
                    }
                    if (tf != null) // don't bother changing if failed to load it.
                        setTypeface(tf);
                } catch (RuntimeException ex) {
                    Log.getStackTraceString(ex);
                }
            }
        }

        ServerConfig config = AppUtils.getServerConfig(context);
        // Without a server config, the text color from XML or the theme is kept.
        if (config != null)
            setTextColor(ConfigColors.getIconsOrDefault(context, config.getColors()));
        // Recycled only after all reads from the array are done.
        attributes.recycle();

    }

}
