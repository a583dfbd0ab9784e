/*
 * Turns raw device-angle callbacks into one of four EXIF orientation codes stored on the
 * CameraActivity, and when that code changes, rotates the take and done buttons and, unless a
 * capture is running, the preview image by the same angle. The activity's currentOrientation,
 * pictureOrientation, capturing flag and views are the shared state, and exifToDegrees converts
 * codes to degrees for the animation math. Each animation gets a listener carrying the absolute
 * angle that view should end at.
 */
package app.sede.callbacks;

import android.content.Context;
import android.media.ExifInterface;
import android.view.OrientationEventListener;

import com.valnomex.esigna.mobile.sede.views.activities.CameraActivity;

public class CameraOrientationListener extends OrientationEventListener {

    public final CameraActivity activity;

    /**
     * rate is the sensor delay passed to OrientationEventListener; callbacks arrive only after the
     * listener is enabled.
     */
    public CameraOrientationListener(CameraActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int angle) {

        // An angle of -1 (ORIENTATION_UNKNOWN, e.g. the device lying flat) keeps the orientation.
        if (angle == ORIENTATION_UNKNOWN) return;

        // Captured before the band checks so the comparison below can detect a change; an angle
        // that stays within the current band animates nothing.
        int prevOrientation = this.activity.currentOrientation;

        // Bands: [315,360) and [0,45) map to ROTATE_90, [225,315) to NORMAL, [135,225) to
        // ROTATE_270, and [45,135) to ROTATE_180.
        if ((angle>=315) || (angle<45)) {
            if (this.activity.currentOrientation!=ExifInterface.ORIENTATION_ROTATE_90) {
                this.activity.currentOrientation = ExifInterface.ORIENTATION_ROTATE_90;
            }
        }
        else if ((angle<315) && (angle>=225)) {
            if (this.activity.currentOrientation!=ExifInterface.ORIENTATION_NORMAL) {
                this.activity.currentOrientation = ExifInterface.ORIENTATION_NORMAL;
            }
        }
        else if ((angle<225) && (angle>=135)) {
            if (this.activity.currentOrientation!=ExifInterface.ORIENTATION_ROTATE_270) {
                this.activity.currentOrientation = ExifInterface.ORIENTATION_ROTATE_270;
            }
        }
        else {
            if (this.activity.currentOrientation!=ExifInterface.ORIENTATION_ROTATE_180) {
                this.activity.currentOrientation = ExifInterface.ORIENTATION_ROTATE_180;
            }
        }

        if (prevOrientation != this.activity.currentOrientation) {

            // Both codes are converted to degrees so the views turn relative to their current
            // rotation instead of being set absolutely.
            int newDegrees = this.activity.exifToDegrees(activity.currentOrientation);
            int oldDegrees = this.activity.exifToDegrees(prevOrientation);
            int delta;
            int finalDegrees;

            // Crossing between 270 and 0 is handled first so the views make a quarter turn: 270 to
            // 0 gives +90 and 0 to 270 gives -90, instead of the raw -270 and +270.
            if (oldDegrees == 270 && newDegrees == 0) {
                delta = 90;
            } else if (oldDegrees == 0 && newDegrees == 270) {
                delta = -90;
            } else {
                // Otherwise the plain difference is used, for example 90 to 180 gives +90 and 180
                // to 90 gives -90.
                delta = (newDegrees - oldDegrees%360);
                if (Math.abs(delta) > 180) {
                    if (delta > 180) {
                        delta = 360-delta;
                    } else {
                        delta = 360+delta;
                    }
                }
            }

            // rotationBy adds to whatever rotation a view already has, so the absolute target is
            // handed to each end listener as well.
            finalDegrees = this.activity.exifToDegrees(this.activity.currentOrientation);

            this.activity.takeButton.animate()
                    .rotationBy(delta)
                    .setListener(new TakeRotationListener(this.activity, finalDegrees));

            this.activity.doneButton.animate()
                    .rotationBy(delta)
                    .setListener(new DoneRotationListener(this.activity, finalDegrees));

            // Por último, adicionalmente se cambia la orientación de la imagen mostrada previamente.
            int prevImageOrientation;

            // The preview's end angle adds the captured picture's own EXIF rotation to the device
            // angle, modulo 360; for example a device at 270 with a ROTATE_90 picture gives (270 +
            // 90) % 360 = 0. Unrecognised picture codes fall back to 0.
            switch (this.activity.pictureOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    prevImageOrientation = (finalDegrees + 90) % 360;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    prevImageOrientation = (finalDegrees + 180) % 360;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    prevImageOrientation = (finalDegrees + 270) % 360;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    prevImageOrientation = finalDegrees;
                    break;
                default:
                    prevImageOrientation = 0;
                    break;
            }

            // Si está capturando no se rota la imagen.
            if (!this.activity.capturing) {
                this.activity.imageView.animate()
                        .rotationBy(delta)
                        .setListener(new ImageRotationListener(this.activity, prevImageOrientation));
            }
        }
    }
}
