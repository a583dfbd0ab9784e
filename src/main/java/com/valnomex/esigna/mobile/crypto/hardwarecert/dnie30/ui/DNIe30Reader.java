/*
 * Has no screen of its own: onCreate forwards to one of two reader activities and finishes at
 * once, so the back stack keeps only the chosen reader.
 */
package com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Entry point of the DNIe 3.0 NFC reading: opens the reader for this Android version (reader mode
 * from KitKat on, tag intents before) with the same intent, and closes. The reader hands the tag to
 * DnieLibrary's listener.
 */
public class DNIe30Reader extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying the launch intent keeps its extras and flags for the reader; only the target
        // class changes.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? NFCReaderKitKat.class : NFCReaderPreKitkat.class);
        startActivity(intent);
        finish();
    }
}
