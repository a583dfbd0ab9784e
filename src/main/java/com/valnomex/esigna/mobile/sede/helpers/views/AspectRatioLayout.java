/*
 * FrameLayout that, once given a positive width-to-height ratio, shrinks one measured dimension so
 * the content area (size minus padding) matches that ratio. Children are then measured with exact
 * specs.
 */
package com.valnomex.esigna.mobile.sede.helpers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioLayout extends FrameLayout {
    /**
     * Width divided by height; -1 or 0 turns the adjustment off.
     */
    public double aspectRatio;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.aspectRatio = -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int sW = MeasureSpec.getSize(widthMeasureSpec);
            int sH = MeasureSpec.getSize(heightMeasureSpec);
            int pL = this.getPaddingLeft() + this.getPaddingRight();
            int pT = this.getPaddingTop() + this.getPaddingBottom();
            int cW = sW - pL;
            int cH = sH - pT;
            // r is the relative gap between the target ratio and the available one. Example: ratio
            // 2.0 with a 400x300 content area gives 2/1.333 - 1 = 0.5, so height becomes 400/2 =
            // 200 plus padding.
            double r = aspectRatio / ((double)cW / (double)cH) - 1;
            // Within 1% the incoming specs are kept as they are.
            if (!(Math.abs(r) < 0.01)) {
                if (r > 0) cH = (int)(cW / aspectRatio);
                else cW = (int)(cH * aspectRatio);
                cH += pT;
                cW += pL;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(cW, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(cH, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(final double aspectRatio) {
        if(aspectRatio < 0)
            throw new IllegalArgumentException();
        // Layout is requested only when the value really changes; 0 is accepted and disables the
        // adjustment.
        if(Math.abs(this.aspectRatio - aspectRatio) > 0.0001f) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
