/*
 * Holds the camera activity and a target angle; when the animation ends it writes that angle onto
 * the activity's public takeButton field, replacing the animated value.
 */
package app.sede.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.valnomex.esigna.mobile.sede.views.activities.CameraActivity;

/**
 * Ends the camera screen's rotation of the take button: the animation turns it by a relative step, and
 * here it is set to the absolute angle the device orientation asked for.
 */
public class TakeRotationListener extends AnimatorListenerAdapter {

    public final CameraActivity activity;
    public final int degrees;

    public TakeRotationListener(CameraActivity activity, int degrees) {
        this.activity = activity;
        this.degrees = degrees;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator calls onAnimationEnd after a cancel too, so the button still settles on
        // degrees.
        this.activity.takeButton.setRotation(degrees);
    }
}
