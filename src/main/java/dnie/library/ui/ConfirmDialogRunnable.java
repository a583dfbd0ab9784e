/*
 * The waiting thread builds this runnable with a shared returnData and lock, posts it to the UI
 * thread and blocks on lock until a button calls release. The message to show and the answer both
 * travel through the same StringBuilder.
 */
package dnie.library.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.certificate.StringRes;

/**
 * Shows, on the UI thread, the card's confirmation dialog for PinDialogHandler.showConfirmDialog.
 * returnData holds the message; Aceptar replaces it with "0" (yes) and Cancelar leaves it, which the
 * waiting handler reads as a cancellation. Either button then wakes the thread waiting on lock.
 */
public class ConfirmDialogRunnable implements Runnable {
    public final PinDialogHandler handler;
    public final AlertDialog.Builder builder;
    public final StringBuilder returnData;
    /**
     * notify wakes a single thread waiting on this object, so one lock serves one waiting call.
     */
    public final Object lock;

    public ConfirmDialogRunnable(PinDialogHandler handler, AlertDialog.Builder builder, StringBuilder returnData, Object lock) {
        this.handler = handler;
        this.builder = builder;
        this.returnData = returnData;
        this.lock = lock;
    }

    @Override
    public void run() {
        // The message is read before any button can run, because Aceptar overwrites returnData.
        builder.setMessage(returnData.toString());
        builder.setPositiveButton(StringRes.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing first leaves exactly "0" in returnData: for example, a message
                // "Confirm?" becomes "0", not "Confirm?0".
                returnData.setLength(0);
                returnData.append(0);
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
     * notify must be called while holding lock's monitor, or it throws
     * IllegalMonitorStateException; the waiter resumes only after this block exits.
     */
    public void release() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
