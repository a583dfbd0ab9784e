/*
 * Shows a card status image while waiting for the card and hands the detected tag to the static
 * DnieLibrary listener. onTagDetected needs the tag field already set; it reports through
 * DnieCallback.onTagRead, marks success and finishes. If the activity is destroyed without a
 * successful read, onDestroy reports onPinFailed(1), which DnieCallback turns into a failed
 * result. Status changes go through a Handler, so image updates run on the looper that created the
 * activity.
 */
package dnie.library.ui;

import android.app.Activity;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import app.certificate.DrawableResources;
import app.certificate.card.sdk.core.LayoutRes;
import app.certificate.StringRes;
import app.certificate.ViewIdRes;
import dnie.library.session.DnieCallback;
import dnie.library.session.DnieLibrary;
import app.fingerprint.api.Logger;

public class DnieReaderActivity extends Activity {

    public Tag tag;
    public ImageView statusImage;
    public Handler handler;
    public boolean readSuccess = false;


    {
        // Created in an instance initializer, so it binds to the looper of the thread that
        // constructs the activity, the main thread for an activity started normally.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        statusImage.setImageResource(DrawableResources.dni30_gray);
                        Toast.makeText(DnieReaderActivity.this, StringRes.error_read_dni, Toast.LENGTH_SHORT).show();
                        Logger.error("NFC Reader", "Error reading tag: " + msg.obj);
                        break;
                    case -2:
                        Toast.makeText(DnieReaderActivity.this, StringRes.error_read_dni, Toast.LENGTH_SHORT).show();
                        // Closing here with readSuccess still false makes onDestroy report a
                        // failure.
                        finish();
                        break;
                    case 0:
                        statusImage.setImageResource(DrawableResources.dni30_color);
                        break;
                    case 1:
                        statusImage.setImageResource(DrawableResources.dni30_gray);
                        break;
                }
                return false;
            }
        });
    }

    public void onTagDetected() {
        sendStatus(0);
        if (DnieLibrary.listener != null) ((DnieCallback) DnieLibrary.listener).onTagRead(tag);
        // Set before finish so onDestroy doesn't report a failure after a good read.
        readSuccess = true;
        finish();
    }

    public void sendStatus(int status) {
        Message message = new Message();
        message.what = status;
        message.obj = null;
        handler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reader);
        statusImage = findViewById(ViewIdRes.dnie30);
        sendStatus(1);
    }


    @Override
    public void onDestroy() {
        if (!readSuccess) {
            if (DnieLibrary.listener != null) ((DnieCallback) DnieLibrary.listener).onPinFailed(1);
        }
        super.onDestroy();

    }

}
