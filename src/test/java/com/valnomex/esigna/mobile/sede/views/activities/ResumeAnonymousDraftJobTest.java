package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.Drafts;
import app.StandIn;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: resume an anonymous draft from the link that carries its idLoc. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAnonymousDraftJobTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.newProcess();
        Drafts.started();
    }

    @Test
    public void theLinkOpensTheDraftAtItsStep() throws Exception {
        Borrador draft = (Borrador) Drafts.next(Drafts.create(101, true)).getSerializableExtra("borrador");
        Statics.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("borrador_anonimo_iniciado", null).commit();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sedeapp://sede?data=" + draft.getIdLoc()));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(FormularioBorradorActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);

        FormularioBorradorActivity form = Robolectric.buildActivity(FormularioBorradorActivity.class, link).setup().get();
        Intent docs = Drafts.next(form);
        assertEquals(SeleccionDocumentoActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals(draft.getIdLoc(), ((Borrador) docs.getSerializableExtra("borrador")).getIdLoc());
        assertTrue(docs.getBooleanExtra("finishOnStopSignUp", false));
        assertEquals(draft.getIdLoc(), Statics.getPrefs(form).getString("borrador_anonimo_iniciado", null));
    }
}
