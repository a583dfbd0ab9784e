package com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui;

import android.annotation.TargetApi;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dnie.library.ui.DnieReaderActivity;
import app.fingerprint.api.Logger;

/**
 * Implementation of DNIeReaderActivity for Android 4.4 KitKat (and above).
 * This class implements the new Tag Detection API for Android 4.4
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NFCReaderKitKat extends DnieReaderActivity implements NfcAdapter.ReaderCallback{


	/** Reference to the NFC adapter */
    public static NfcAdapter nfcAdapter;
	/**
	 * Set once reader mode is on and cleared only in onDestroy, so later resumes do not enable it
	 * again.
	 */
	public boolean readerEnabled = false;

    /**
     * Sets up call backs for when a tag is detected.
     */
	public final void enableReader(int timeout){
		try {
            // Polls only NFC-A and NFC-B, and skips the NDEF probe so the card is not queried for
            // NDEF data before it is handed over.
            int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
            Bundle options = new Bundle();
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, timeout);/** Setup presence check */
            // A second call replaces the earlier reader-mode configuration, which is how
            // onTagDiscovered changes the presence-check delay.
            nfcAdapter.enableReaderMode(this,this,flags,options);
            readerEnabled = true;
        }catch(Exception e){
            Logger.logException("DNIeLibrary",e);
            // Status -2 reports that reader mode could not be enabled.
            sendStatus(-2);
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        // Clears any NDEF push message and callback for this activity, so none is offered while
        // the card is being read.
        nfcAdapter.setNdefPushMessage(null,this);
        nfcAdapter.setNdefPushMessageCallback(null,this);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = null;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        nfcAdapter.disableReaderMode(this);
        readerEnabled = false;
        super.onDestroy();
    }

	@Override
	public void onResume(){
		super.onResume();
		// Enabling waits 1000 ms after resume, and the presence-check delay is also 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/**
				 * If the reader is not enabled yet, enable it after a 1s delay
				 */
				if(!readerEnabled){
					enableReader(1000);
				}
			}
		},1000);

	}

    @Override
    public void onTagDiscovered(Tag dnieTag) {
        /**
         * Sets NFC tag as attribute of parent class.
         * Reset tag detection process to detect when dnie is removed.
         */
        tag = dnieTag;
        // Once a card is present, the presence check slows to 20000 ms.
        enableReader(20000);
        /**
         * Calls parent callback.
         */
        onTagDetected();
    }
}
