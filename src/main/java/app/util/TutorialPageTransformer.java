/*
 * ViewPager calls transformPage for each attached page with its offset from the current one: -1 is
 * one page left, 0 is centred and 1 is one page right. The method sets only alpha, translation and
 * scale, and it resets pages at or left of centre to the defaults on every call.
 */
package app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the tutorial pager: the page on the left slides away as usual while the next
 * page fades and grows in from behind it (the pager draws them in reverse order).
 */
public class TutorialPageTransformer implements ViewPager.PageTransformer {

    // Scale of a page that is a whole page away, coming in from behind
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off-screen
            page.setAlpha(0f);
        } else if (position <= 0) {
            // Current page, or the one leaving to the left: default slide
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Next page: fade in, stay in place behind the current one and grow to full size
            page.setAlpha(1 - position);
            // Shifting left by position times the width cancels the pager's own scroll. For
            // example, at 0.5 a 1000px page moves -500px and stays put.
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs linearly from MIN_SCALE at position 1 to 1 at position 0; at 0.5 it is
            // 0.75 + 0.25 * 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
