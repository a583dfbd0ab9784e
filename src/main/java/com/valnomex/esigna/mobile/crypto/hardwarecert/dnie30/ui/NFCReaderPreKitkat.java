package com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import dnie.library.session.DnieCallback;
import dnie.library.session.DnieLibrary;
import dnie.library.ui.DnieReaderActivity;

/**
    Implementation of DNIeReaderActivity for devices before Android 4.4 KitKat,
    handling the different NFC standards (A and B).

 */
public class NFCReaderPreKitkat extends DnieReaderActivity {

    /** NFC A standard class reference **/
    public NfcA nfcA;


    /** NFC B standard class reference **/
    public NfcB nfcB;

    /**
     * Null when the tag does not support ISO-DEP; its timeout is then left at the default.
     */
    public IsoDep isoDep;

    public final void processTag(){


        // A missing tag is reported twice: as message -1 to the handler and as onPinFailed(-2) to
        // any listener. After that the activity finishes.
        if(tag == null){
            /**
             *  No valid tag could be extracted from the intent
             */
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "No tag from intent";
            handler.sendMessage(msg);
            DnieLibrary.DnieListener listener = DnieLibrary.listener;
            if( listener !=null){
                ((DnieCallback)listener).onPinFailed(-2);
            }
            readSuccess = true;
            finish();
            return;
        }


        // A tag with neither NFC-A nor NFC-B reports status -2 and is not processed.
        if(nfcA == null && nfcB == null ){
            sendStatus(-2);
        }else{
			if(isoDep != null){
				// 5000 ms transceive timeout, applied before the parent starts talking to the
				// card.
				isoDep.setTimeout(5000);
				onTagDetected();
			}else{
				onTagDetected();
			}
        }
    }

    public final void readIntent() {
        Intent intent = getIntent();
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Technology references are refreshed only when the intent carries a tag; otherwise the
        // values from an earlier intent stay.
        if(tag !=null) {
            nfcA = NfcA.get(tag);
            nfcB = NfcB.get(tag);
            isoDep = IsoDep.get(tag);
        }

        String action = intent.getAction();
        // Only ACTION_TAG_DISCOVERED is accepted. NDEF or TECH discovered intents report -2 even
        // when a tag is present, and processTag still runs afterwards.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
        } else {
            /**
             * When intent is not from an NFC tag detection
             * notify error
             */
            sendStatus(-2);
        }
    }

    /**
        Callback to handle a pre-kitkat NFC_tag detection.
        Read intent and process Tag.
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        processTag();

    }
    @Override
    public void onNewIntent(Intent intent) {
        /**
         * Read intent and process Tag.
         * Set new intent as the activity intent.
         */
        setIntent(intent);
        readIntent();
        processTag();
    }
}
