/*
 * Drives the document-selection screen for a started draft of procedure 101. A required document
 * is picked from a file, and a conditional one is taken with the camera once its switch is on.
 * Next is shown only while every counted document has a file. Choices are stored in preferences
 * keyed by each document's URL and shown again when the screen reopens. The tests also cover an
 * additional document, a bad extension, a failed copy, drafts that take no optional documents, and
 * the camera's size and orientation handling.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.legal.dialog.DocumentPickerDialog;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import android.hardware.Camera;
import org.robolectric.shadows.ShadowToast;

/** Job: attach the draft's documents from a file and from the camera. */
@RunWith(RobolectricTestRunner.class)
public class AttachDocumentsJobTest extends StandInTest {

    /**
     * The intent that opens the document screen, built once in setUp and reused by open().
     */
    private Intent screen;
    private Borrador draft;

    @Before
    public void setUp() throws Exception {
        Drafts.started();
        // Storage and camera permissions are granted before the draft is made, so neither picking
        // a file nor the camera stops at a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Creates a draft for procedure 101 and takes the next screen's intent, which carries the
        // draft as "borrador".
        screen = Drafts.next(Drafts.create(101, true));
        draft = (Borrador) screen.getSerializableExtra("borrador");
    }

    private SeleccionDocumentoActivity open() {
        // Builds a new activity from the same intent on every call, so reopening shows only what
        // was stored.
        return Robolectric.buildActivity(SeleccionDocumentoActivity.class, screen).setup().get();
    }

    @Test
    public void requiredFromAFileConditionalFromTheCameraThenNextShows() throws Exception {
        SeleccionDocumentoActivity docs = open();
        String required = draft.getDocs().get(0).getUrl();
        String conditional = draft.getCondDoc().get(0).getDocs().get(0).getUrl();
        // Next stays hidden while the required document has no file.
        assertFalse(docs.menu.findItem(ViewIds.action_siguiente).isVisible());

        // Rows are found by tag: "fila_" followed by the document's URL.
        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + required).performClick();
        Drafts.pickFile(docs, "Mi DNI", "dni.pdf", "%PDF-1.4 dni".getBytes());
        SharedPreferences prefs = Statics.getPrefs(docs);
        // The stored value is a path whose last part is the picked file's name.
        assertTrue(new File(prefs.getString(required, "")).getName().equals("dni.pdf"));
        assertTrue(docs.menu.findItem(ViewIds.action_siguiente).isVisible());

        // the condition's documents count once it is switched on
        SwitchCompat condition = docs.findViewById(ViewIds.toggle);
        condition.setChecked(true);
        // Switching the condition on hides Next again until its document has a file.
        assertFalse(docs.menu.findItem(ViewIds.action_siguiente).isVisible());

        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + conditional).performClick();
        StandIn.waitUntil(() -> docs.getSupportFragmentManager().findFragmentByTag("PickDocumentDialogFragment") != null);
        DocumentPickerDialog picker = (DocumentPickerDialog) docs.getSupportFragmentManager().findFragmentByTag("PickDocumentDialogFragment");
        // Taking a photo first shows a notice. Ticking no_recordar and then confirming stores
        // no_recordar_imagen as true.
        picker.takePhotoButton.performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        notice.findViewById(ViewIds.no_recordar).performClick();     // remember: don't show this again
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> true);
        assertTrue(prefs.getBoolean("no_recordar_imagen", false));

        // The camera intent started for result builds the camera screen and is later used to
        // return its result to the document screen.
        Intent shot = Drafts.startedForResult(docs, CameraActivity.class.getName());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());   // the device's back camera
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot).setup().get();
        camera.takeButton.performClick();
        camera.doneButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Feeding the camera's result back must store a .jpg path for the conditional document,
        // the file must exist on disk, and Next must show again.
        shadowOf(docs).receiveResult(shot, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertTrue(prefs.getString(conditional, "").endsWith(".jpg"));
        assertTrue(new File(prefs.getString(conditional, "")).exists());
        assertTrue(docs.menu.findItem(ViewIds.action_siguiente).isVisible());

        // the chosen files are remembered per document when the screen opens again
        SeleccionDocumentoActivity again = open();
        // The description shows the file name, then the given name, on two lines.
        TextView desc = again.findViewById(android.R.id.content).findViewWithTag("desc_" + required);
        assertEquals("dni.pdf\nMi DNI", desc.getText().toString());
    }

    @Test
    public void anAdditionalDocumentIsKeptAndAWrongFileTypeOrAFailedCopyIsRefused() throws Exception {
        SeleccionDocumentoActivity docs = open();
        docs.findViewById(ViewIds.anyadirAdicional).performClick();
        // An additional document is kept as pending on the draft under the name it was given.
        Drafts.pickFile(docs, "Anexo", "anexo.png", new byte[] {1, 2, 3});
        assertEquals(1, draft.getAdicionalesPendientes(docs).size());
        assertEquals("Anexo", draft.getAdicionalesPendientes(docs).get(0).getName());

        String required = draft.getDocs().get(0).getUrl();
        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + required).performClick();
        // A .exe is refused with a toast, and nothing is stored for the document.
        Drafts.pickFile(docs, "", "dni.exe", new byte[] {1});
        assertEquals(docs.getString(app.resources.StringIds.extension_no_valida), ShadowToast.getTextOfLatestToast());
        assertEquals("", Statics.getPrefs(docs).getString(required, ""));

        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + required).performClick();
        // A stream whose first read throws makes the copy fail; the error toast shows and the
        // document stays empty.
        Drafts.pickFile(docs, "PickDocumentDialogFragment", "", "dni.pdf", new InputStream() {
            @Override public int read() throws IOException { throw new IOException("the file's provider went away"); }
        }, 12);
        assertEquals(docs.getString(app.resources.StringIds.error_recuperar_archivo), ShadowToast.getTextOfLatestToast());
        assertEquals("", Statics.getPrefs(docs).getString(required, ""));

        // With optional documents turned off on the draft, a reopened screen hides the add button.
        draft.setAllowOptDocs(false); // as the draft of a procedure that takes none
        assertEquals(android.view.View.GONE, open().findViewById(ViewIds.anyadirAdicional).getVisibility());
    }

    @Test
    public void theCameraTakesItsOwnSizeWithoutOneInRangeAndKeepsItsOrientationWhenLaidFlat() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());   // a camera with no picture width of 1500 to 2500
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // With no width in that range, the camera falls back to a size of its own, so all three
        // sizes are still positive.
        assertTrue(camera.pictureWidth > 0 && camera.pictureHeight > 0 && camera.previewWidth > 0);

        // An unknown orientation, as when the device lies flat, must leave currentOrientation at
        // -1.
        camera.orientationListener.onOrientationChanged(android.view.OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(-1, camera.currentOrientation);
    }
}
