/*
 * Holds five colour strings for the app theme. The static helpers turn each one into an Android
 * colour int through Color.parseColor. They fall back to a fixed app resource colour when the
 * object is null, the string is null, or parsing throws. equals and hashCode compare all five
 * strings null-safely, so two instances with the same values, or all nulls, are equal.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import android.content.Context;
import android.graphics.Color;

import app.resources.AppResources;

import java.io.Serializable;

public class ConfigColors implements Serializable {

    public String primary;
    public String icons;
    public String tutoBg;
    public String tutoText;
    public String toolbarText;

    public ConfigColors() {
    }

    /**
     * Parses the icons colour: "#FF0000" gives opaque red 0xFFFF0000 and "#80FF0000" keeps alpha
     * 0x80. A malformed string such as "#12ab" throws inside parseColor and falls back to
     * AppResources.color_iconos.
     */
    public static int getIconsOrDefault(Context ctx, ConfigColors colors) {
        Integer color = null;
        if (colors != null && colors.getIcons() != null) {
            try {
                color = Color.parseColor(colors.getIcons());
            } catch (Exception e) {

            }
        }
        // null marks "not parsed" (any int, even -1 for opaque white, is a real colour); parse
        // errors are swallowed above so a bad string never reaches the caller.
        if (color == null) {
            // The one-argument getColor reads the resource value with no theme applied.
            return ctx.getResources().getColor(AppResources.color_iconos);
        } else {
            return color;
        }
    }

    /**
     * Same parse-or-fallback steps as getIconsOrDefault, for primary, with
     * AppResources.color_primary as the fallback.
     */
    public static int getPrimaryOrDefault(Context ctx, ConfigColors colors) {
        Integer color = null;
        if (colors != null && colors.getPrimary() != null) {
            try {
                color = Color.parseColor(colors.getPrimary());
            } catch (Exception e) {

            }
        }
        if (color == null) {
            return ctx.getResources().getColor(AppResources.color_primary);
        } else {
            return color;
        }
    }

    /**
     * The toolbarText fallback is AppResources.color_actionbar_primary, a resource whose name
     * differs from the field's.
     */
    public static int getToolbarTextOrDefault(Context ctx, ConfigColors colors) {
        Integer color = null;
        if (colors != null && colors.getToolbarText() != null) {
            try {
                color = Color.parseColor(colors.getToolbarText());
            } catch (Exception e) {

            }
        }
        if (color == null) {
            return ctx.getResources().getColor(AppResources.color_actionbar_primary);
        } else {
            return color;
        }
    }

    /**
     * Falls back to AppResources.fondo_tuto when tutoBg is missing or unparsable.
     */
    public static int getTutoBgOrDefault(Context ctx, ConfigColors colors) {
        Integer color = null;
        if (colors != null && colors.getTutoBg() != null) {
            try {
                color = Color.parseColor(colors.getTutoBg());
            } catch (Exception e) {

            }
        }
        if (color == null) {
            return ctx.getResources().getColor(AppResources.fondo_tuto);
        } else {
            return color;
        }
    }

    /**
     * Falls back to AppResources.texto_tuto when tutoText is missing or unparsable.
     */
    public static int getTutoTextOrDefault(Context ctx, ConfigColors colors) {
        Integer color = null;
        if (colors != null && colors.getTutoText() != null) {
            try {
                color = Color.parseColor(colors.getTutoText());
            } catch (Exception e) {

            }
        }
        if (color == null) {
            return ctx.getResources().getColor(AppResources.texto_tuto);
        } else {
            return color;
        }
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o)
            return true;
        // null check
        if (o == null)
            return false;
        // type check and cast
        if (ConfigColors.class != o.getClass())
            return false;

        ConfigColors other = (ConfigColors) o;
        // Each field counts as equal when both strings are null or when they are equal strings;
        // any one differing field makes the objects unequal.
        return (primary != null ? primary.equals(other.primary) : other.primary == null)
                && (icons != null ? icons.equals(other.icons) : other.icons == null)
                && (tutoBg != null ? tutoBg.equals(other.tutoBg) : other.tutoBg == null) && (tutoText != null ? tutoText.equals(other.tutoText) : other.tutoText == null)
                && (toolbarText != null ? toolbarText.equals(other.toolbarText) : other.toolbarText == null);
    }

    public String getIcons() {
        return this.icons;
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getToolbarText() {
        return toolbarText;
    }

    public String getTutoBg() {
        return this.tutoBg;
    }

    public String getTutoText() {
        return this.tutoText;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields with the multiplier 31, so objects that are equal under
        // equals get the same hash.
        int result = primary != null ? primary.hashCode() : 0;
        result = 31 * result + (icons != null ? icons.hashCode() : 0);
        result = 31 * result + (tutoBg != null ? tutoBg.hashCode() : 0);
        result = 31 * result + (tutoText != null ? tutoText.hashCode() : 0);
        result = 31 * result + (toolbarText != null ? toolbarText.hashCode() : 0);
        return result;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setToolbarText(String toolbarText) {
        this.toolbarText = toolbarText;
    }

    public void setTutoBg(String tutoBg) {
        this.tutoBg = tutoBg;
    }

    public void setTutoText(String tutoText) {
        this.tutoText = tutoText;
    }
}
