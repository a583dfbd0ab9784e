/*
 * Checks the drafts list that CarpetaActivity shows when its drafts button is tapped. It covers
 * renewing an expired token with the stored credentials and credentials the server no longer
 * accepts, both for the list load and for opening a draft. It also checks that drafts of
 * procedures the server keeps to the web are not opened. Each test changes the server's tokens,
 * its stored password or its settings before the step that should meet the change. Settings are
 * changed only while Drafts.started runs and are restored in a finally block, so later tests see
 * the original values.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.CarpetaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My drafts (DraftListFragment): an expired token, credentials no longer valid, a procedure only the web offers. */
@RunWith(RobolectricTestRunner.class)
public class DraftListFragmentTest extends StandInTest {

    /**
     * The application context reads the stored token, the preferences and the strings the
     * assertions compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static CarpetaActivity drafts() {
        CarpetaActivity carpeta = Robolectric.buildActivity(CarpetaActivity.class).setup().get();
        while (shadowOf(carpeta).getNextStartedActivity() != null) ; // the splash's menu
        carpeta.findViewById(ViewIds.btn_borradores).performClick();
        // Idling lets the fragment transaction and the first list request that the button click
        // posted get started.
        shadowOf(Looper.getMainLooper()).idle();
        return carpeta;
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheStoredCredentialsAndTheListLoads() throws Exception {
        Drafts.started();
        int idUser = Drafts.login("nuria");
        Drafts.create(101, false);
        // The token is saved before expiry so that the test can show a different one was stored
        // after renewal.
        String old = AppUtils.getAccessToken(app);
        server.expireTokens();

        ListView list = drafts().findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The token must differ from the old one and belong to the same user on the server,
        // showing it was renewed for that account and not issued to someone else.
        assertNotEquals(old, AppUtils.getAccessToken(app));
        assertEquals(Integer.valueOf(idUser), server.tokenOwner(AppUtils.getAccessToken(app)));
    }

    @Test
    public void credentialsNoLongerValidAreReportedOnceWithoutRetryingAgain() throws Exception {
        Drafts.started();
        Drafts.login("olga");
        server.expireTokens();
        // The server's password for the stored user is changed, so the automatic renewal is
        // refused.
        server.user(Statics.getPrefs(app).getString("user", null)).addProperty("pass", "cambiada99");

        CarpetaActivity carpeta = drafts();
        StandIn.waitUntil(() -> app.getString(StringIds.error_login_incorrecto).equals(ShadowToast.getTextOfLatestToast()));
        // The loading view must be GONE, so a failed renewal still ends the loading state.
        assertEquals(View.GONE, carpeta.findViewById(ViewIds.loading).getVisibility());
        // A single toast shows the failure was reported once and the renewal was not retried into
        // further errors.
        assertEquals(1, ShadowToast.shownToastCount());
        // No owner for the stored token means no valid token was stored after the refused renewal.
        assertNull(server.tokenOwner(AppUtils.getAccessToken(app)));
    }

    @Test
    public void aDraftOpenedWhenTheCredentialsNoLongerWorkEndsItsProgress() throws Exception {
        Drafts.started();
        Drafts.login("rita");
        Drafts.create(101, false);
        ListView list = drafts().findViewById(ViewIds.lista);
        // The list loads while the credentials still work, so the expiry and the password change
        // below only affect opening the draft.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        server.expireTokens();
        server.user(Statics.getPrefs(app).getString("user", null)).addProperty("pass", "cambiada99");

        shadowOf(list).performItemClick(0);
        StandIn.waitUntil(() -> app.getString(StringIds.error_login_incorrecto).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the progress shown while opening the draft, and it must be closed
        // once the login error is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDraftOfAProcedureOnlyTheWebOffersIsNotOpened() throws Exception {
        String visible = server.settings().get("tramitesVisibles").getAsString();
        // With only procedure 102 visible, the procedure 101 draft created below belongs to a
        // procedure only the web offers.
        server.settings().addProperty("tramitesVisibles", "102");
        try {
            Drafts.started();
        } finally {
            // Restoring the setting in finally keeps it from leaking into other tests even if the
            // start fails.
            server.settings().addProperty("tramitesVisibles", visible);
        }
        Drafts.login("pilar");
        Drafts.create(101, false);
        CarpetaActivity carpeta = drafts();
        ListView list = carpeta.findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(StringIds.tmtSoloWeb), ShadowToast.getTextOfLatestToast());
        // No activity started, so the toast is the only result of tapping that draft.
        assertNull(shadowOf(carpeta).getNextStartedActivity());
    }

    @Test
    public void withoutAVisibleListOnlyTheInvisibleOnesDraftsAreShadedAndNotOpened() throws Exception {
        // An invisible procedure set while the visible list is left as is makes procedure 102 the
        // one to shade and refuse.
        server.settings().addProperty("invisibleTmt", "102");
        try {
            Drafts.started();
        } finally {
            // The setting is reset to "0" rather than removed, as the test restores it.
            server.settings().addProperty("invisibleTmt", "0");
        }
        Drafts.login("quim");
        Drafts.create(101, false);
        Drafts.create(102, false);
        CarpetaActivity carpeta = drafts();
        ListView list = carpeta.findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The server's order of the two drafts is not fixed, so the index of the procedure 102
        // draft is found from its item.
        int hidden = ((Borrador) list.getAdapter().getItem(0)).getIdTmt() == 102 ? 0 : 1;
        View gray = list.getAdapter().getView(hidden, null, list);
        assertEquals(Color.LTGRAY, ((ColorDrawable) gray.getBackground()).getColor());
        // Passing the shaded row as convertView for the other draft must clear its background, so
        // a recycled row does not carry the gray onto a visible draft.
        assertNull(list.getAdapter().getView(1 - hidden, gray, list).getBackground()); // the row recycled
        shadowOf(list).performItemClick(hidden);
        assertEquals(app.getString(StringIds.tmtSoloWeb), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(carpeta).getNextStartedActivity());
    }
}
