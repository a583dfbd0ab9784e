/*
 * Captures one photo with the android.hardware.Camera API and writes it to the path given in the
 * launching intent's "fileName" extra. onResume opens and configures the camera, picking picture
 * and preview sizes, and onPause releases it. The take button calls takePicture; onPictureTaken
 * saves the JPEG bytes and switches to showCapturedImage, where the button becomes a retake that
 * returns to restartPreview. The capturing flag decides whether preview starts whenever a preview
 * display is attached. Done writes the recorded orientation into the file's EXIF data and returns
 * RESULT_OK, or RESULT_CANCELED when no picture was taken.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sede.callbacks.CameraOrientationListener;
import app.sede.callbacks.NetworkActivity;

import com.valnomex.esigna.mobile.sede.helpers.views.AspectRatioLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends NetworkActivity implements Camera.PictureCallback, SurfaceHolder.Callback
{
    public ImageView imageView;

    public SurfaceView surfaceView;
    public Camera camera;
    public Camera.Parameters cameraParams;
    public AspectRatioLayout frameLayout;

    public TextView takeButton;
    public TextView doneButton;

    /**
     * Created once in onResume and enabled there; disabled in onPause.
     */
    public OrientationEventListener orientationListener;

    /**
     * -1 means no value; onPictureTaken copies this into pictureOrientation at the moment of
     * capture.
     */
    public int currentOrientation = -1;

    public String filePath;

    /**
     * pictureData holds the last captured JPEG bytes; non-null means a photo exists, which the
     * done button and onRestoreInstanceState check.
     */
    public Context appContext;
    public byte[] pictureData;

    /**
     * True while live preview should run and false while the captured photo is shown;
     * configureCamera and surfaceChanged start the preview only when it is true.
     */
    public boolean capturing;

    /**
     * Sizes chosen by configureCamera; the picture ratio also sets the frame layout's aspect
     * ratio.
     */
    public int pictureWidth;
    public int pictureHeight;
    public int previewWidth;
    public int previewHeight;

    /**
     * Maps an EXIF orientation constant to degrees: NORMAL gives 0, ROTATE_180 gives 180,
     * ROTATE_90 gives 270 and ROTATE_270 gives 90; any other value, including the flip constants,
     * gives 0.
     */
    public final int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_NORMAL)
            return 0;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 270;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 90;
        else
            return 0;
    }

    /**
     * When this is -1, the done button leaves the file's EXIF orientation untouched; otherwise the
     * number is written as the tag value as it is.
     */
    public int pictureOrientation = -1;

    /**
     * Must run after Camera.open in onResume. It reads the current parameters, chooses sizes,
     * applies them, sizes the frame and attaches the preview surface.
     */
    public final void configureCamera()
    {
        cameraParams = camera.getParameters();

        // The first supported size, in list order, with a width from 1500 to 2500 inclusive is
        // used. If none matches, the camera's current picture size is kept.
        Camera.Size current = cameraParams.getPictureSize();
        pictureWidth = current.width;
        pictureHeight = current.height;
        for (Camera.Size size : cameraParams.getSupportedPictureSizes())
        {
            // For a list 4160x3120, 2048x1536, 1600x1200 the loop stops at 2048x1536, the first
            // width in range.
            if ((size.width >= 1500) && (size.width <= 2500))
            {
                pictureWidth = size.width;
                pictureHeight = size.height;
                break;
            }
        }

        // Preview size with the same aspect ratio as the chosen picture size; if none has it, the
        // camera's current preview size is kept.
        current = cameraParams.getPreviewSize();
        previewWidth = current.width;
        previewHeight = current.height;
        for (Camera.Size size : cameraParams.getSupportedPreviewSizes())
        {
            // Ratios are compared as floats with a 0.0001 tolerance: for a 2048x1536 picture
            // (1.3333) a 640x480 preview (1.3333) matches, while 1280x720 (1.7778) does not.
            if (Math.abs((float) size.width / size.height - (float) pictureWidth / pictureHeight) < 0.0001f)
            {
                previewWidth = size.width;
                previewHeight = size.height;
                break;
            }
        }

        // Any exception from setting the focus mode is caught so the rest of the configuration
        // still runs.
        try
        {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        catch (Exception ex)
        {
            Log.getStackTraceString(ex);
        }

        // Quality 70 on Camera.Parameters' 1 to 100 JPEG scale.
        cameraParams.setJpegQuality(70);

        // Preview is shown unrotated; the device rotation is recorded separately through
        // pictureOrientation and EXIF.
        camera.setDisplayOrientation(0);

        cameraParams.setPictureSize(pictureWidth, pictureHeight);
        cameraParams.setPreviewSize(previewWidth, previewHeight);

        // setParameters throws if the device rejects the combination; the exception is caught, and
        // the frame below is still sized from the chosen picture ratio.
        try
        {
            Camera.Size currentPictureSize = cameraParams.getPictureSize();
            @SuppressWarnings("UnusedDeclaration") int pWidth = currentPictureSize.width;
            @SuppressWarnings("UnusedDeclaration") int pHeight = currentPictureSize.height;

            Camera.Size currentPreviewSize = cameraParams.getPreviewSize();
            @SuppressWarnings("UnusedDeclaration") int prWidth = currentPreviewSize.width;
            @SuppressWarnings("UnusedDeclaration") int prHeight = currentPreviewSize.height;

            camera.setParameters(cameraParams);
        }
        catch (Exception ex)
        {
            Log.getStackTraceString(ex);
        }

        // Example: 2048x1536 gives 1.3333, which AspectRatioLayout receives so the preview frame
        // has the photo's shape.
        float ratio = (float) pictureWidth / pictureHeight;

        frameLayout = findViewById(ViewIds.camera_frame);
        frameLayout.setAspectRatio(ratio);

        // The preview is attached here as well as in surfaceChanged, since either may run first
        // depending on when the surface is ready.
        try
        {
            camera.setPreviewDisplay(surfaceView.getHolder());

            if (capturing)
            {
                camera.startPreview();
            }
        }
        catch (IOException ex)
        {
            Log.getStackTraceString(ex);
        }
    }

    /**
     * Back always reports RESULT_CANCELED, even if a photo was already written to the file.
     */
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_camera);
        getWindow().setBackgroundDrawable(null);

        appContext = getApplicationContext();

        setupViews();

        Intent intent = getIntent();
        // The result intent carries no data, so this caller-supplied path is the only link to the
        // saved photo.
        filePath = intent.getStringExtra("fileName");
    }

    /**
     * Binds views and click listeners and sets capturing to true; restartPreview also calls it
     * when no camera is open.
     */
    private void setupViews()
    {
        imageView = findViewById(ViewIds.camera_image_view);
        imageView.setVisibility(View.GONE);

        surfaceView = findViewById(ViewIds.preview_view);
        surfaceView.getHolder().addCallback(this);

        takeButton = findViewById(ViewIds.take);
        takeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePhoto(CameraActivity.this);
            }
        });

        doneButton = findViewById(ViewIds.done);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Without captured bytes there is nothing to return, so the activity cancels.
            	if(CameraActivity.this.pictureData != null)
            	{
            		if(CameraActivity.this.pictureOrientation != -1)
            		{
            			try
                        {
                            // Rewrites the orientation tag in the saved JPEG; an IOException is
                            // caught and the result is still RESULT_OK.
                            ExifInterface exif = new ExifInterface(filePath);

                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(pictureOrientation));

                            exif.saveAttributes();
                        }
                        catch (java.io.IOException ex)
                        {
                            Log.getStackTraceString(ex);
                        }
            		}

                    Intent returnIntent = new Intent();

                    setResult(RESULT_OK, returnIntent);
                }
            	else
                {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        capturing = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved so that a recreated activity knows whether the preview or the captured photo was
        // showing.
        outState.putBoolean("is_capturing", capturing);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // When the key is missing, the default makes capturing true exactly when no picture bytes
        // are held.
        capturing = savedInstanceState.getBoolean("is_capturing", (pictureData == null));

        // With picture bytes held, the photo view is restored; otherwise the preview restarts, or
        // the views are rebound when no camera is open.
        if (pictureData != null)
            showCapturedImage(false);
        else
            restartPreview();
    }

    /**
     * Returns from the captured-photo state to live preview: hides the photo and done button,
     * shows the frame, restarts preview and turns the button back into a capture button.
     */
    public final void restartPreview()
    {
        if (camera != null)
        {
            capturing = true;

            imageView.setRotation(0);
            imageView.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);

            frameLayout.setVisibility(View.VISIBLE);

            camera.startPreview();

            takeButton.setText(StringIds.icon_camera);
            takeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    takePhoto(CameraActivity.this);
                }
            });
        }
        else
        {
            setupViews();
        }
    }

    /**
     * The activity is passed as the JPEG callback, so the result arrives in onPictureTaken; any
     * exception from takePicture shows a toast and leaves the state unchanged.
     */
    public static void takePhoto(CameraActivity activity)
    {
        if (activity.camera != null)
        {
            try
            {
                activity.camera.takePicture(null, null, activity);
            }
            catch (Exception e)
            {
                Toast.makeText(activity, StringIds.error_haciendo_foto, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * restarted lets the photo be shown even with no open camera; with false and a null camera,
     * nothing changes.
     */
    public final void showCapturedImage(boolean restarted)
    {
        if (restarted || (camera != null))
        {
            capturing = false;

            // The image is loaded from the file, not from the byte array. NO_STORE keeps the
            // bitmap out of Picasso's memory cache, so a retake written to the same path is not
            // answered with the older image.
            Picasso.with(appContext)
                    .load(new File(filePath))
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(imageView);

            if(camera != null)
            	camera.stopPreview();

            if(frameLayout != null)
            	frameLayout.setVisibility(View.GONE);

            imageView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);

            takeButton.setText(StringIds.icon_retake);
            takeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRetakeClicked(CameraActivity.this);
                }
            });
        }
    }

    public static void onRetakeClicked(CameraActivity activity)
    {
        activity.restartPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    /**
     * Runs once the surface exists and on each size change; it attaches the camera to the holder
     * and restarts preview only while capturing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (camera != null)
        {
            try
            {
                camera.setPreviewDisplay(holder);

                if (capturing)
                    camera.startPreview();
            }
            catch (IOException ex)
            {
                Toast.makeText(this, StringIds.error_cargando_previsualizacion_camara, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Nothing is needed here; the camera itself is released in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onPause releases the camera and nulls this field, so each resume reopens and
        // reconfigures it. If opening fails, a toast is shown and camera stays null, so takePhoto
        // does nothing.
        if (camera == null)
        {
            try
            {
                camera = Camera.open();

                configureCamera();
            }
            catch (Exception ex)
            {
                Log.getStackTraceString(ex);
                Toast.makeText(this, StringIds.error_abrir_camara, Toast.LENGTH_LONG).show();
            }
        }

        if (orientationListener == null)
        {
        	orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The listener is enabled only when the device can report orientation.
        if(orientationListener.canDetectOrientation())
        {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Releasing frees the camera while paused; setting it to null lets onResume open it again.
        if (camera != null)
        {
            camera.release();
            camera = null;
        }

        // orientationListener is created in onResume, which runs before onPause.
        orientationListener.disable();
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera)
    {
        // A null bytes array means no JPEG was produced; a toast is shown and the state stays as
        // it was.
        if (bytes != null)
        {
            FileOutputStream fos = null;

            try
            {
                // Overwrites the file at the caller's path on each capture; the orientation at
                // capture time is stored with the bytes so the done button can write it to EXIF.
                fos = new FileOutputStream(filePath);

                pictureOrientation = currentOrientation;

                pictureData = bytes;

                fos.write(bytes);

                showCapturedImage(false);
            }
            catch (IOException ex)
            {
                Log.getStackTraceString(ex);
            }
            finally
            {
                // The stream is closed in finally whether or not the write succeeded.
                try
                {
                    if (fos != null)
                        fos.close();
                }
                catch (IOException ex)
                {
                    Log.getStackTraceString(ex);
                }
            }
        }
        else
        {
            Toast.makeText(this, StringIds.error_tomando_imagen, Toast.LENGTH_SHORT).show();
        }
    }
}
