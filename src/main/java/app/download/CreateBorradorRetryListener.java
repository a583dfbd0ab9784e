/*
 * Continues a draft creation after a token refresh. onMessage receives the new token and resends
 * the stored body and user id through the same dialog. onCode, reached when the refresh fails,
 * dismisses the dialog if its activity is still alive.
 */
package app.download;

import app.util.callback.ResultListener;

public class CreateBorradorRetryListener implements ResultListener {

    public final CreateBorradorCallback callback;

    public CreateBorradorRetryListener(CreateBorradorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(String content) {
        CreateBorradorDialog.createRemote(callback.dialog, callback.body, content, callback.userId);
    }

    @Override
    public void onCode(int code) {
        if (CreateBorradorDialog.isActive(callback.dialog)) {
            callback.dialog.dismiss();
        }
    }
}
