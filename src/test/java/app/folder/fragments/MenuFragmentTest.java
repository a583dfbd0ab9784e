/*
 * Checks menu entries in MenuActivity by clicking them and reading the class of the activity that
 * started. The menu helper runs Drafts.started and drains the launches made on startup, so opened
 * only sees the click's own launch. The folder entry depends on whether a user is logged in, and
 * an office form entry depends on the server naming its form id. A draft passed in the intent
 * opens once even when the activity is recreated. Configured white colours are also checked to
 * stay white.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import app.Drafts;
import app.StandInTest;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.views.activities.CarpetaActivity;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The menu's entries of the account and folder jobs: the folder needs a login, the office forms need their ids. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest extends StandInTest {

    private static MenuActivity menu() throws Exception {
        Drafts.started();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        while (shadowOf(menu).getNextStartedActivity() != null) ; // the splash's menu
        return menu;
    }

    private static String opened(MenuActivity menu, int entry) {
        menu.findViewById(entry).performClick();
        // Assumes the click started exactly one activity, whose class name is the result.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFolderAsksForALoginUntilThereIsAUser() throws Exception {
        MenuActivity menu = menu();
        // Before any login the folder entry sends the user to ConfigActivity, and after
        // Drafts.login the same entry opens CarpetaActivity.
        assertEquals(ConfigActivity.class.getName(), opened(menu, ViewIds.btn_carpeta));
        Drafts.login("quique");
        assertEquals(CarpetaActivity.class.getName(), opened(menu, ViewIds.btn_carpeta));
    }

    @Test
    public void anOfficeFormTheServerDoesNotNameIsNotOffered() throws Exception {
        // The empty form id is in place only while menu() starts the app, and the finally block
        // restores it to "21" for other tests.
        server.settings().addProperty("idFormCorrespondencia", "");
        MenuActivity menu;
        try {
            menu = menu();
        } finally {
            server.settings().addProperty("idFormCorrespondencia", "21");
        }
        assertEquals(View.VISIBLE, menu.findViewById(ViewIds.btn_conciliaciones).getVisibility());
        // The entry with no named form is GONE, while the other office form stays VISIBLE.
        assertEquals(View.GONE, menu.findViewById(ViewIds.btn_correspondencia).getVisibility());
    }

    @Test
    public void theDraftTheMenuWasOpenedForOpensOnlyOnceAcrossARecreation() throws Exception {
        menu();
        // Drafts.create returns the intent that opens the draft, and its serialized borrador extra
        // is passed on to the menu.
        Intent draft = Drafts.create(101, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("irBorrador", true).putExtra("borrador", draft.getSerializableExtra("borrador"));
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, intent).setup();
        // The first setup must start the same component the draft's own intent names.
        assertEquals(draft.getComponent(), shadowOf(menu.get()).getNextStartedActivity().getComponent());
        // After recreate no further activity starts, so the draft is not opened a second time.
        assertNull(shadowOf(menu.recreate().get()).getNextStartedActivity());
    }

    @Test
    public void configuredWhiteColoursAreKept() {
        ConfigColors white = new ConfigColors();
        // All four colours are set to white, so a getter that treated white as unset and fell back
        // to its default would fail the check below.
        white.icons = white.toolbarText = white.tutoBg = white.tutoText = "#FFFFFF";
        Context app = RuntimeEnvironment.getApplication();
        for (int colour : new int[] {ConfigColors.getIconsOrDefault(app, white), ConfigColors.getToolbarTextOrDefault(app, white),
                ConfigColors.getTutoBgOrDefault(app, white), ConfigColors.getTutoTextOrDefault(app, white)})
            assertEquals(Color.WHITE, colour);
    }
}
