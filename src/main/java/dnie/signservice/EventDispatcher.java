/*
 * Delivers responses, text messages and progress to a list of ResponseCallback listeners on the
 * main thread. A Handler bound to the main Looper takes a Message whose what selects the kind (1
 * response, 2 text, 3 progress) and whose obj carries the payload. It then calls the matching
 * method on each listener. Subclasses supply reset, and Progress carries a current and total count
 * for kind 3.
 */
package dnie.signservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.cert.callbacks.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class EventDispatcher {
    /**
     * Public and not final, so it can be replaced or set to null. The handler checks for null
     * before each loop and, if so, delivers nothing.
     */
    public ArrayList<ResponseCallback> listeners = new ArrayList<ResponseCallback>();
    public abstract void reset();
    public Integer lastCode;

    /**
     * Bound to the main Looper, so handleMessage runs on the main thread whichever thread sends
     * the Message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Respuesta
                case 1:
                    // The cast throws ClassCastException if a what-1 message carries anything but
                    // a JSONObject; the same applies to String in case 2 and Progress in case 3.
                    JSONObject response = (JSONObject) msg.obj;
                    if (listeners != null) {
                        // A copy, as SignService removes its listener from inside the callback.
                        for (ResponseCallback listener : new ArrayList<>(listeners)) {
                            listener.onResponse(response);
                        }
                    }
                    break;

                // Mensaje
                case 2:
                    String message = (String) msg.obj;
                    if (listeners != null) {
                        for (ResponseCallback listener : new ArrayList<>(listeners)) {
                            listener.showMessage(message);
                        }
                    }
                    break;

                // Progreso
                case 3:

                    // Progress is an inner class, so a sender builds it through a dispatcher
                    // instance. For example, dispatcher.new Progress(3, 10) arrives here as
                    // updateProgress(3, 10).
                    Progress progress = (Progress) msg.obj;
                    if (listeners != null) {
                        for (ResponseCallback listener : listeners) {
                            listener.updateProgress(progress.current, progress.total);
                        }
                    }
                    break;

                default:
                    // Any other what value goes to the base Handler, whose handleMessage does
                    // nothing.
                    super.handleMessage(msg);
            }
        }
    };

    public class Progress {

        public int current;
        public int total;

        public Progress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }
}
