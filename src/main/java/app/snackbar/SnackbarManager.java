/*
 * Coordinates snackbars as one current and one queued record, each holding only a weak reference
 * to its callback. Timeouts are main-thread handler messages with what 0 and the record as both
 * obj and token. When one fires, handleTimeout dismisses the record with event 2 if it is still
 * current or next. pause and resume stop and restart that timer, and showNext promotes the queued
 * record and calls show on its callback.
 */
package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    public static SnackbarManager sInstance;

    /**
     * Guards currentSnackbar and nextSnackbar in handleTimeout, pause and resume; the other
     * methods take no lock themselves.
     */
    public final Object lock = new Object();
    public final Handler handler;

    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;

    public static SnackbarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackbarManager();
        }
        return sInstance;
    }

    public SnackbarManager() {
        // Built on the main looper, so timeouts and the dismiss calls they trigger run on the UI
        // thread; messages other than 0 are left unhandled.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what != 0) {
                    return false;
                } else {
                    SnackbarManager.this.handleTimeout((SnackbarManager.SnackbarRecord) message.obj);
                    return true;
                }
            }
        });
    }

    private void handleTimeout(SnackbarManager.SnackbarRecord record) {
        synchronized (lock) {
            if (currentSnackbar == record || nextSnackbar == record) {
                dismiss(record, 2);
            }

        }
    }

    /**
     * Returns false without touching the handler when the callback has been collected. Otherwise
     * it removes any pending timeout tagged with this record before calling dismiss.
     */
    public final boolean dismiss(SnackbarManager.SnackbarRecord record, int event) {
        SnackbarCallback callback = record.callbackRef.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isCurrent(SnackbarManager.SnackbarCallback callback) {
        return currentSnackbar != null && callback != null && currentSnackbar.callbackRef.get() == callback;
    }

    public final boolean isNext(SnackbarManager.SnackbarCallback callback) {
        return nextSnackbar != null && callback != null && nextSnackbar.callbackRef.get() == callback;
    }

    public void pause(SnackbarManager.SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && !currentSnackbar.paused) {
                currentSnackbar.paused = true;
                handler.removeCallbacksAndMessages(currentSnackbar);
            }

        }
    }

    public void resume(SnackbarManager.SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && currentSnackbar.paused) {
                currentSnackbar.paused = false;
                // Restarts the full duration, not the time that was left when paused.
                scheduleTimeout(currentSnackbar);
            }

        }
    }

    public final void scheduleTimeout(SnackbarManager.SnackbarRecord record) {
        // A duration of -2 schedules no timeout. A positive duration is taken as milliseconds, -1
        // maps to 1500, and any other value, such as 0, falls back to 2750. An earlier pending
        // timeout for the record is removed first, so only one stays queued.
        if (record.duration != -2) {
            int duration = 2750;
            if (record.duration > 0) {
                duration = record.duration;
            } else if (record.duration == -1) {
                duration = 1500;
            }

            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
        }
    }

    public final void showNext() {
        if (nextSnackbar != null) {
            currentSnackbar = nextSnackbar;
            nextSnackbar = null;
            SnackbarManager.SnackbarCallback callback = currentSnackbar.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                // A collected callback leaves nothing current; no timeout is scheduled here.
                currentSnackbar = null;
            }
        }

    }

    public static class SnackbarRecord {
        /**
         * Weak, so a record does not keep the snackbar's callback alive.
         */
        public final WeakReference<SnackbarManager.SnackbarCallback> callbackRef;
        public int duration;
        public boolean paused;

        public SnackbarRecord(int duration, SnackbarManager.SnackbarCallback callback) {
            callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

    }

    public interface SnackbarCallback {
        void show();

        void dismiss(int event);
    }
}
