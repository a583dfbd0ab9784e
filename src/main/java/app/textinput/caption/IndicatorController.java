/*
 * Shows the error and helper captions and other indicator views beneath a TextInputLayout. The
 * first addView builds a horizontal row holding a FrameLayout that stacks the caption views
 * (indices 0 and 1) and a weighted spacer; later views go into the row at their index. Counters
 * hide the frame and the row when they empty. Caption states are 0 for none, 1 for error and 2 for
 * helper: captionToShow is the wanted state and captionDisplayed the one on screen.
 * changeCaptionState moves between them by animation or directly, then refreshes the layout's
 * drawable state.
 */
package app.textinput.caption;

import androidx.core.view.ViewCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.animation.AnimatorSetCompat;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public final class IndicatorController {
    /**
     * Pixel distance that a newly shown caption slides down from.
     */
    public final float captionTranslationY;

    public final Context context;

    public final TextInputLayout textInputLayout;

    public LinearLayout indicatorArea;

    /**
     * Number of views added to the row or the frame, decremented on removal; the row is hidden
     * when it reaches zero.
     */
    public int indicatorsAdded;

    public FrameLayout captionFrame;

    /**
     * Number of caption views in the frame; the frame is hidden when it reaches zero.
     */
    public int captionFrameCount;

    public Animator animator;

    public int helperTextAppearance;

    public CharSequence helperText;

    public boolean helperTextEnabled;

    public TextView helperView;

    public int errorTextAppearance;

    public boolean errorEnabled;

    public TextView errorView;

    public Typeface typeface;

    public CharSequence errorText;

    /**
     * In the animated path this changes only when the animation ends, so until then it still holds
     * the old state.
     */
    public int captionDisplayed;

    public int captionToShow;

    public IndicatorController(TextInputLayout layout) {
        context = layout.getContext();
        textInputLayout = layout;
        captionTranslationY = context.getResources().getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
    }

    public void addView(TextView view, int index) {
        // Both containers are created together, so this block runs only on the first call.
        if (indicatorArea == null && captionFrame == null) {
            indicatorArea = new LinearLayout(context);
            indicatorArea.setOrientation(LinearLayout.HORIZONTAL);
            textInputLayout.addView(indicatorArea, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            captionFrame = new FrameLayout(context);
            // The frame is appended first and the spacer after it, so the frame sits at row index
            // 0 and the spacer at 1; a non-caption view added with index 2 then lands right of the
            // spacer.
            indicatorArea.addView(captionFrame, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            androidx.legacy.widget.Space spacer = new androidx.legacy.widget.Space(context);
            // Zero width with weight 1 lets the spacer take the leftover width, pushing later
            // views to the end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1.0F);
            indicatorArea.addView(spacer, params);

            if (textInputLayout.getEditText() != null) {
                adjustPadding();
            }
        }

        if (isCaptionView(index)) {
            // Index 0 and 1 views overlap inside the frame, which is why captions switch by
            // visibility and alpha rather than by position.
            captionFrame.setVisibility(View.VISIBLE);
            captionFrame.addView(view);
            captionFrameCount++;
        } else {
            indicatorArea.addView(view, index);
        }

        indicatorArea.setVisibility(View.VISIBLE);
        indicatorsAdded++;
    }

    public void cancelAnimations() {
        if (animator != null) {
            animator.cancel();
        }

    }

    public final void createCaptionAnimator(List<Animator> animators, boolean animate, TextView view, int index, int oldState, int newState) {
        // Only the view whose state is the old or new one gets animators, and only when its
        // feature flag, passed as animate, is on. Going from error (1) to helper (2), the helper
        // view fades to alpha 1 over 167 ms and slides from -captionTranslationY to 0 over 217 ms,
        // while the error view only fades to 0.
        if (view != null && animate && (index == newState || index == oldState)) {
            boolean showing = index == newState;
            float alphaTarget;
            if (showing) {
                alphaTarget = 1.0F;
            } else {
                alphaTarget = 0.0F;
            }

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{alphaTarget});
            alphaAnimator.setDuration(167L);
            alphaAnimator.setInterpolator(AnimationUtils.LINEAR_INTERPOLATOR);
            animators.add(alphaAnimator);
            if (showing) {
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{-captionTranslationY, 0.0F});
                translationAnimator.setDuration(217L);
                translationAnimator.setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
                animators.add(translationAnimator);
            }
        }

    }

    public void adjustPadding() {
        boolean canAdjustPadding;
        if (indicatorArea != null && textInputLayout.getEditText() != null) {
            canAdjustPadding = true;
        } else {
            canAdjustPadding = false;
        }

        if (canAdjustPadding) {
            // Aligns the row with the edit text's start and end padding so that captions line up
            // with its text; vertical padding is 0.
            indicatorArea.setPaddingRelative(ViewCompat.getPaddingStart(textInputLayout.getEditText()), 0, textInputLayout.getEditText().getPaddingEnd(), 0);
        }

    }

    public boolean isErrorShowing() {
        // Checks captionToShow, the wanted state, rather than captionDisplayed, so it can be true
        // before a caption animation finishes.
        return captionToShow == 1 && errorView != null && !TextUtils.isEmpty(errorText);
    }

    public final TextView getCaptionViewFromDisplayState(int state) {
        switch (state) {
            case 1:
                return errorView;
            case 2:
                return helperView;
            default:
                return null;
        }
    }

    public int getErrorViewCurrentTextColor() {
        return errorView != null ? errorView.getCurrentTextColor() : -1;
    }

    public void hideError() {
        errorText = null;
        cancelAnimations();
        // The target changes only when the error is what is on screen. It falls back to the helper
        // if the helper is enabled and has text, and otherwise to no caption.
        if (captionDisplayed == 1) {
            if (helperTextEnabled && !TextUtils.isEmpty(helperText)) {
                captionToShow = 2;
            } else {
                captionToShow = 0;
            }
        }

        // Passing null as the new text means the change animates if the error view still shows any
        // text, even when the state does not change.
        changeCaptionState(captionDisplayed, captionToShow, shouldAnimateCaption(errorView, null));
    }

    private boolean isCaptionView(int index) {
        return index == 0 || index == 1;
    }

    public void removeCaptionView(TextView view, int index) {
        if (indicatorArea != null) {
            // Does nothing before the first addView. The counter is decremented before removal,
            // and the frame is hidden when it reaches zero.
            if (isCaptionView(index) && captionFrame != null) {
                --captionFrameCount;
                if (captionFrameCount == 0) {
                    captionFrame.setVisibility(View.GONE);
                }

                captionFrame.removeView(view);
            } else {
                indicatorArea.removeView(view);
            }

            --indicatorsAdded;
            if (indicatorsAdded == 0) {
                indicatorArea.setVisibility(View.GONE);
            }

        }
    }

    public final boolean shouldAnimateCaption(TextView captionTextView, CharSequence text) {
        // Animates only if the layout is laid out, the layout is enabled, and something actually
        // changes. A null view always counts as a change.
        return ViewCompat.isLaidOut(textInputLayout) && textInputLayout.isEnabled() && (captionToShow != captionDisplayed || captionTextView == null || !TextUtils.equals(captionTextView.getText(), text));
    }

    public final void changeCaptionState(final int oldState, final int newToShow, boolean animate) {
        if (animate) {
            AnimatorSet set = new AnimatorSet();
            animator = set;
            List<Animator> animatorList = new ArrayList<>();
            // The enabled flags double as the animate argument, so a disabled helper or error view
            // gets no animator.
            createCaptionAnimator(animatorList, helperTextEnabled, helperView, 2, oldState, newToShow);
            createCaptionAnimator(animatorList, errorEnabled, errorView, 1, oldState, newToShow);
            AnimatorSetCompat.playTogether(set, animatorList);
            TextView oldView = getCaptionViewFromDisplayState(oldState);
            TextView newView = getCaptionViewFromDisplayState(newToShow);
            // oldView and newView are looked up before the set starts, so the listener acts on the
            // views for these two states.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    captionDisplayed = newToShow;
                    IndicatorController.this.animator = null;
                    if (oldView != null) {
                        oldView.setVisibility(View.INVISIBLE);
                        // Clearing the error text only after the fade keeps it visible while it
                        // disappears.
                        if (oldState == 1 && errorView != null) {
                            errorView.setText(null);
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    if (newView != null) {
                        newView.setVisibility(View.VISIBLE);
                    }
                }
            });
            set.start();
        } else if (oldState != newToShow) {
            TextView caption;
            if (newToShow != 0) {
                caption = getCaptionViewFromDisplayState(newToShow);
                if (caption != null) {
                    caption.setVisibility(View.VISIBLE);
                    caption.setAlpha(1.0F);
                }
            }

            if (oldState != 0) {
                caption = getCaptionViewFromDisplayState(oldState);
                if (caption != null) {
                    caption.setVisibility(View.INVISIBLE);
                    if (oldState == 1) {
                        caption.setText(null);
                    }
                }
            }

            // Unlike the animated path, the displayed state is updated immediately here.
            captionDisplayed = newToShow;
        }

        // The layout refreshes its label, edit text background and box state (refreshDrawableState
        // runs them) whether or not the state changed.
        textInputLayout.refreshDrawableState();
    }
}
