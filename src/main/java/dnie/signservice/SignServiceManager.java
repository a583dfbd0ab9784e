/*
 * Holds shared state for one sign service binding: the connected service, its connection and the
 * bound flag, with a static instance slot.
 */
package dnie.signservice;

import android.content.ServiceConnection;

import com.valnomex.esigna.mobile.crypto.signservice.SignService;

/**
 * Manejador de la visibilidad del servicio
 */
public class SignServiceManager {
    public static SignServiceManager instance;
    public SignService service;
    public ServiceConnection connection;
    public boolean bound;

    public SignServiceManager(boolean bound) {
        this.bound = bound;
    }

    /**
     * Has no methods. The notifiers and the connection cast it to ConfirmacionActivity, so any
     * other implementation throws ClassCastException.
     */
    public interface SignListener {
    }
}
