package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import app.Drafts;
import app.StandIn;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.views.activities.CarpetaActivity;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.SedeServer;

/** The menu's entries of the account and folder jobs: the folder needs a login, the office forms need their ids. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    private SedeServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.newProcess();
    }

    private static MenuActivity menu() throws Exception {
        Drafts.started();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        while (shadowOf(menu).getNextStartedActivity() != null) ; // the splash's menu
        return menu;
    }

    private static String opened(MenuActivity menu, int entry) {
        menu.findViewById(entry).performClick();
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFolderAsksForALoginUntilThereIsAUser() throws Exception {
        MenuActivity menu = menu();
        assertEquals(ConfigActivity.class.getName(), opened(menu, ViewIds.btn_carpeta));
        Drafts.login("quique");
        assertEquals(CarpetaActivity.class.getName(), opened(menu, ViewIds.btn_carpeta));
    }

    @Test
    public void anOfficeFormTheServerDoesNotNameIsNotOffered() throws Exception {
        server.settings().addProperty("idFormCorrespondencia", "");
        MenuActivity menu;
        try {
            menu = menu();
        } finally {
            server.settings().addProperty("idFormCorrespondencia", "21");
        }
        assertEquals(View.VISIBLE, menu.findViewById(ViewIds.btn_conciliaciones).getVisibility());
        assertEquals(View.GONE, menu.findViewById(ViewIds.btn_correspondencia).getVisibility());
    }
}
