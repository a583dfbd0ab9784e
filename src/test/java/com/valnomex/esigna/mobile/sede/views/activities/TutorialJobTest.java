/*
 * Runs the first-start tutorial. The splash opens TutorialActivity, whose ViewPager holds nine
 * pages with one indicator dot each. The test checks page texts and images, the swipe animation,
 * the dot states and the skip button. Skipping opens MenuActivity, finishes the tutorial and
 * clears primera_vez, and the menu's help button then opens the tutorial again. page() and
 * showsPage() find a page by its header text, because ViewPager children are not kept in position
 * order.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: view and skip the tutorial (TutorialActivity), on the first run and from the menu's help. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest extends StandInTest {

    /** The pager's page showing the given title. */
    private static View page(ViewPager pager, String title) {
        // Only the pages the pager currently keeps are children, so a page far from the current
        // item is found only after the pager moves near it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(ViewIds.cabecera)).getText().toString().equals(title)) return page;
        }
        throw new AssertionError("no page " + title);
    }

    private static void showsPage(ViewPager pager, int n, String title, String text) throws InterruptedException {
        View page = page(pager, title);
        assertEquals(text, ((TextView) page.findViewById(ViewIds.descripcion)).getText().toString());
        ImageView image = page.findViewById(ViewIds.imagen);
        // The image is expected to come from drawable tuto{n}; for n = 9 the shadow's resource id
        // must equal that of tuto9.
        StandIn.waitUntil(() -> image.getDrawable() != null); // Picasso loads it in the background
        assertEquals(pager.getResources().getIdentifier("tuto" + n, "drawable", pager.getContext().getPackageName()),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFirstRunShowsTheTutorialPagesAndSkippingItOpensTheMenu() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ViewPager pager = tutorial.findViewById(ViewIds.pager);
        LinearLayout dots = tutorial.findViewById(ViewIds.indicator);
        TextView skip = tutorial.findViewById(ViewIds.omitir);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, dots.getChildCount());
        showsPage(pager, 1, "Bienvenido", "Haga sus trámites desde el móvil.");

        // half way through a swipe the next page fades and grows in
        pager.beginFakeDrag();
        // Dragging by minus half the pager width moves halfway toward the second page, which must
        // then show alpha 0.5 and scale 0.875, each within 0.05.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        View next = page(pager, "Trámites");
        assertEquals(0.5f, next.getAlpha(), 0.05f);
        assertEquals(0.875f, next.getScaleX(), 0.05f);
        // The fake drag begun above must be ended before setCurrentItem can move the pager.
        pager.endFakeDrag();

        // Item 8 is the ninth and last page; false jumps there without a smooth scroll.
        pager.setCurrentItem(8, false);
        StandIn.waitUntil(() -> true);
        showsPage(pager, 9, "Listo", "Ya puede empezar.");
        // On the last page the ninth dot is filled, the first is open and the skip button reads as
        // leaving the tutorial.
        assertEquals(tutorial.getString(StringIds.fa_dot), ((TextView) dots.getChildAt(8)).getText().toString());
        assertEquals(tutorial.getString(StringIds.fa_dot_open), ((TextView) dots.getChildAt(0)).getText().toString());
        assertEquals(tutorial.getString(StringIds.salir_tutorial), skip.getText().toString());

        skip.performClick();
        Intent menu = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // With primera_vez false, the next start goes straight to the menu.
        assertFalse(Statics.getPrefs(tutorial).getBoolean("primera_vez", true));

        MenuActivity menuActivity = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        menuActivity.findViewById(ViewIds.btn_ayuda).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(menuActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
