/*
 * Supplies the card library's PIN and confirmation dialogs on Android. Each call posts a dialog
 * runnable to the activity's UI thread and waits on this object's monitor until the runnable,
 * which receives this handler and a shared StringBuilder, notifies it; the buffer then holds the
 * answer. Calling either method on the UI thread would block the thread the dialog needs. When
 * requestPin is set, the entered PIN is kept in a static cache and reused for prompts that carry
 * no attempt count.
 */
package dnie.library.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import app.certificate.IntegerRes;
import app.certificate.StringRes;
import app.fingerprint.error.WrappedRuntimeException;

import es.gob.jmulticard.ui.passwordcallback.CancelledOperationException;
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler;

public class PinDialogHandler implements DialogUIHandler {
    public final boolean requestPin;
    public final Activity activity;
    public static Context appContext;
    public static char[] cachedPin;

    public PinDialogHandler(Activity activity, boolean requestPin) {
        appContext = activity.getApplicationContext();
        this.activity = activity;
        this.requestPin = requestPin;
    }

    @Override
    public Object getAndroidContext() {
        return appContext;
    }

    @Override
    public int showConfirmDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final StringBuilder returnData = new StringBuilder(message);
        synchronized (this) {
            activity.runOnUiThread(new ConfirmDialogRunnable(this, builder, returnData, this));
            try {
                wait();
                // The buffer starts as the message; text that isn't an integer, including the
                // untouched message, ends as CancelledOperationException.
                return Integer.parseInt(returnData.toString());
            } catch (InterruptedException interruptedException) {
                throw new RuntimeException(interruptedException);
            } catch (Exception e) {
                throw new CancelledOperationException();
            }
        }
    }

    @Override
    public char[] showPasswordDialog(int numAttemptsAllowed) {
        char[] pass = null;
        // A negative count means the prompt carries no attempts number; only then may the cached
        // PIN be reused, and only if caching is on.
        if (numAttemptsAllowed < 0 && requestPin && cachedPin != null && cachedPin.length > 0)
            pass = cachedPin.clone();
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final StringBuilder returnData = new StringBuilder();
            if (numAttemptsAllowed < 0)
                builder.setMessage(appContext.getString(StringRes.enter_pin));
            else
                builder.setMessage(appContext.getResources().getQuantityString(IntegerRes.enter_pin_attempts,
                        numAttemptsAllowed,
                        numAttemptsAllowed));
            synchronized (this) {
                activity.runOnUiThread(new PinDialogRunnable(this, layoutInflater, builder, this, returnData));
                try {
                    wait();
                    pass = returnData.toString().toCharArray();
                } catch (InterruptedException e) {
                    throw new WrappedRuntimeException(e);
                }
            }
        }
        // The clone means a caller wiping its array leaves the cache intact. With an empty entry,
        // null is returned.
        if (requestPin && pass != null && pass.length > 0)
            cachedPin = pass.clone();
        else if (pass != null && pass.length == 0) pass = null;
        return pass;
    }
}
