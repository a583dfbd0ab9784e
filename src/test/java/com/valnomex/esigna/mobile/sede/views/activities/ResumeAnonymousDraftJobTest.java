package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: resume an anonymous draft from the link that carries its idLoc; back on the link's screen discards it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAnonymousDraftJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.started();
    }

    private static FormularioBorradorActivity open(String idLoc) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sedeapp://sede?data=" + idLoc));
        // Resolving first proves that the declared intent filter routes the link to the form;
        // setClassName then targets it explicitly for the build.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(FormularioBorradorActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);
        return Robolectric.buildActivity(FormularioBorradorActivity.class, link).setup().get();
    }

    @Test
    public void theLinkOpensTheDraftAtItsStepAndBackOnItDiscardsThatDraft() throws Exception {
        // The intent that draft creation started carries the draft in its "borrador" extra, from
        // which the idLoc is taken.
        Borrador draft = (Borrador) Drafts.next(Drafts.create(101, true)).getSerializableExtra("borrador");
        // Clearing the marker first means the value checked below can only have been written by
        // following the link.
        Statics.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("borrador_anonimo_iniciado", null).commit();

        FormularioBorradorActivity form = open(draft.getIdLoc());
        Intent docs = Drafts.next(form);
        assertEquals(SeleccionDocumentoActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals(draft.getIdLoc(), ((Borrador) docs.getSerializableExtra("borrador")).getIdLoc());
        // Document selection is opened with finishOnStopSignUp set to true.
        assertTrue(docs.getBooleanExtra("finishOnStopSignUp", false));
        assertEquals(draft.getIdLoc(), Statics.getPrefs(form).getString("borrador_anonimo_iniciado", null));

        // back to the link's own screen, then back there: "¿Descartar el registro?"
        form.onBackPressed();
        Drafts.click(form, "descartar_registro", DialogInterface.BUTTON_POSITIVE);
        // The test waits until the server no longer returns the draft at its path, which confirms
        // the discard reached the server.
        StandIn.waitUntil(() -> server.draft("/drafts/" + draft.getIdLoc()) == null);
    }

    @Test
    public void anUnknownLinkSaysSoAndBackCloses() throws Exception {
        FormularioBorradorActivity form = open("no-existe");
        // An unknown idLoc is reported as the error_editando_borrador toast, and nothing is
        // forwarded.
        StandIn.waitUntil(() -> form.getString(StringIds.error_editando_borrador).equals(ShadowToast.getTextOfLatestToast()));
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }
}
