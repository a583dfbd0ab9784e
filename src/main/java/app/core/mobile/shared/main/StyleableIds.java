/*
 * Re-exports the attribute arrays and indices of three custom views.
 */
package app.core.mobile.shared.main;

/**
 * Styleable attribute arrays and indices of the custom views, aliasing the generated app.R.
 */
public final class StyleableIds {

    /**
     * Each int[] is passed to obtainStyledAttributes, and its matching index reads one attribute
     * from the result, as ColoredIconTextView_iconFont does from ColoredIconTextView.
     */
    public static final int[] ColoredIconTextView = app.R.styleable.ColoredIconTextView;
    public static final int ColoredIconTextView_iconFont = app.R.styleable.ColoredIconTextView_iconFont;
    public static final int[] CustomEditText = app.R.styleable.CustomEditText;
    public static final int CustomEditText_editFontName = app.R.styleable.CustomEditText_editFontName;
    public static final int[] CustomTextView = app.R.styleable.CustomTextView;
    public static final int CustomTextView_fontName = app.R.styleable.CustomTextView_fontName;
}
