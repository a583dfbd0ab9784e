/*
 * The caller hands over an empty StringBuilder and a lock, posts this runnable to the UI thread
 * and waits. The dialog's buttons fill the builder or leave it empty and then notify, after which
 * the caller reads the PIN from it.
 */
package dnie.library.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.certificate.LayoutRes;
import app.certificate.StringRes;
import app.certificate.ViewIdRes;

/**
 * Shows, on the UI thread, the card's PIN dialog for PinDialogHandler.showPasswordDialog. Aceptar
 * appends the PIN typed to returnData and Cancelar leaves it empty (read as no PIN); either button
 * then wakes the thread waiting on lock.
 */
public class PinDialogRunnable implements Runnable {
    public final PinDialogHandler handler;
    public final LayoutInflater inflater;
    public final AlertDialog.Builder builder;
    public final Object lock;
    /**
     * Expected empty on entry, since Aceptar appends rather than replaces: leftover "12" plus a
     * typed "3456" would give "123456".
     */
    public final StringBuilder returnData;

    public PinDialogRunnable(PinDialogHandler handler, LayoutInflater inflater, AlertDialog.Builder builder, Object lock, StringBuilder returnData) {
        this.handler = handler;
        this.inflater = inflater;
        this.builder = builder;
        this.lock = lock;
        this.returnData = returnData;
    }

    @Override
    public void run() {
        // Inflated with a null parent because the dialog supplies the container. The view is new
        // on each run, so no earlier PIN remains in the field.
        View view = inflater.inflate(LayoutRes.request_pin, null);
        final EditText input = view.findViewById(ViewIdRes.editTextRequestPin);
        builder.setView(view);
        builder.setPositiveButton(StringRes.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnData.append(input.getText());
                dialog.dismiss();
                release();
            }
        });
        builder.setNegativeButton(StringRes.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                release();
            }
        });
        // Not cancelable, so one of the buttons always wakes the waiting thread.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Works like the release of ConfirmDialogRunnable: notify needs lock's monitor held, and the
     * waiting thread resumes once this block ends.
     */
    public void release() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
