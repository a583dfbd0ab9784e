package dnie.library.session;

import android.nfc.Tag;

/**
 * Reports the card reading to the library's confirmation view.
 */
public class DnieCallback implements DnieLibrary.DnieListener {

    public final DnieLibrary library;

    public DnieCallback(DnieLibrary library) {
        this.library = library;
    }

    /**
     * Any positive retry count gives one failure code, zero or below another.
     */
    public void onPinFailed(int retries) {
        if (retries > 0)
            library.confirmationView.handleSignResult(false, "1110");
        else {
            library.confirmationView.handleSignResult(false, "1111");
        }
    }

    public void onTagRead(Tag tag) {
        library.tag = tag;
        // At the first reading the card is loaded through release, which keeps its certificate.
        if (library.getCertificate() == null) {
            library.release();
            return;
        }
        library.confirmationView.handleSignResult(true, "");
    }
}
