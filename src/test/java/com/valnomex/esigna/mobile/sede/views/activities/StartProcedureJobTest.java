/*
 * Starts procedure 101 from DetalleActivity as an anonymous user and checks the draft this
 * creates. The detail screen is built from the procedure found by id. Its start action opens the
 * anonymous notice and then the legal warning, and the draft is created only after both are
 * accepted in that order. The test then checks that the draft's form screen opens, that its local
 * id is remembered in preferences and that the server holds it. Drafts.started runs before each
 * test.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import app.util.AppHelper;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job: start a procedure from its detail screen (anonymous notice, legal warning, draft creation). */
@RunWith(RobolectricTestRunner.class)
public class StartProcedureJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.started();
    }

    /**
     * The procedure is looked up by id among those the app has loaded and passed as the "tramite"
     * extra.
     */
    private DetalleActivity detail(int idTmt) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleActivity.class);
        i.putExtra("tramite", AppHelper.findTramiteById(RuntimeEnvironment.getApplication(), idTmt));
        return Robolectric.buildActivity(DetalleActivity.class, i).setup().get();
    }

    @Test
    public void anonymousStartCreatesTheDraftAndOpensItsForm() throws Exception {
        DetalleActivity detail = detail(101);
        Shadows.shadowOf(detail).clickMenuItem(ViewIds.action_iniciar);
        // Both dialogs are found by fragment tag and answered in this order; the legal warning
        // follows the accepted anonymous notice.
        Drafts.click(detail, "borrador_anonimo_dialog", DialogInterface.BUTTON_POSITIVE);
        Drafts.click(detail, "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);

        Intent form = Drafts.next(detail);
        assertEquals(FormularioBorradorActivity.class.getName(), form.getComponent().getClassName());
        Borrador b = (Borrador) form.getSerializableExtra("borrador");
        assertTrue(b.isAnonymous());
        // The anonymous draft's local id is remembered under borrador_anonimo_iniciado, the key
        // StartJobTest uses to reopen it at start. The server's copy starts at status "1".
        assertEquals(b.getIdLoc(), Statics.getPrefs(detail).getString("borrador_anonimo_iniciado", null));
        assertEquals("1", StandIn.server().draft("/drafts/" + b.getIdLoc()).get("status").getAsString());
    }
}
