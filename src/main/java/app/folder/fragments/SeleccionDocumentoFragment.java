/*
 * Shows the documents of a draft as rows and lets the user attach a local file to each, or add
 * extra documents, through a picker dialog that reports back via onDocumentReady or onError.
 * onCreateView builds conditional blocks, then top-level documents, then optional and pending
 * additional rows, tagging each row's views with strings derived from the document url so later
 * calls can find them with findViewWithTag. Tapping a row stores its url in currentDocPath before
 * opening the picker; the callback then saves the chosen path in shared preferences under that url
 * through saveFileForDocument. After each change computeDocumentsState decides whether the
 * activity's next menu item is visible.
 */
package app.folder.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.SeleccionDocumentoActivity;

import app.resources.BoolResources;
import app.ColorResources;
import app.DimenResources;
import app.resources.IntegerResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.legal.dialog.DocumentPickerDialog;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que contiene un listado de los documentos del borrador.
 * Sobre ellos el usuario puede seleccionar ficheros para adjuntarse al borrador
 * instanciado.
 * La clase hereda de Fragment y también implementa {@link DocumentPickerDialog.PickDocumentListener},
 * de manera que recibe los ficheros seleccionados en los diálogos
 */
public class SeleccionDocumentoFragment extends Fragment implements
    DocumentPickerDialog.PickDocumentListener {

  /**
   * Vista raíz del fragmento
   */
  public ViewGroup rootView;

  /**
   * Borrador instanciado. Documentos sobre los que se insertan ficheros
   */
  public Borrador borrador;

  /**
   * Referencia al fichero seleccionado actual mientras se está eligiendo
   */
  public String currentDocPath;
  /**
   * Path most recently stored by saveFileForDocument; kept across recreation through the saved
   * instance state.
   */
  public String fileName;

  // Para cuadros de diálogo
  public AlertDialog dialog;

  // Layout de los documentos adicionales
  public LinearLayout adicionalesLayout;
  /**
   * Suffix used for the url of the next additional document; incremented after each use and, on
   * creation, raised above the largest suffix already found among pending additional documents.
   */
  public int indiceAdicional;

  /**
   * Indefinite snackbar shown for error -2; saveFileForDocument dismisses it once a file is
   * stored.
   */
  public Snackbar permissionSnackbar;

  // Colores
  public int primaryColor;
  /**
   * Text colour of every row's status icon, taken from the server configuration colours or their
   * default.
   */
  public int iconColor;

  /**
   * Solicitar al usuario mediante diálogo un fichero
   */
  public static void showPickDocumentDialog(SeleccionDocumentoFragment fragment, boolean description,
      boolean ignoreMaxSize, int requestCode) {
    // A detached fragment opens nothing.
    if (fragment.isAdded()) {
      DocumentPickerDialog dialog = DocumentPickerDialog.newInstance(description, ignoreMaxSize, requestCode);
      // The same tag is looked up in onDocumentReady to dismiss the picker after an additional
      // document is added.
      dialog.show(fragment.getFragmentManager(), "PickDocumentDialogFragment");
    }
  }

  /**
   * Mostrar diálogo al usuario para que confirme el borrado del fichero de un documento
   */
  public static void showDeleteFileDialog(SeleccionDocumentoFragment fragment, View view, String path) {
    // A null document makes the confirmation use the generic message without a name.
    fragment.showDeleteConfirmation(null, new RemoveDescriptionListener(fragment, path, view));
  }

  /**
   * Mostrar diálogo al usuario para que confirme el borrado de un fichero que ha sido añadido como documento adicional
   */
  public static void showDeleteDocumentDialog(SeleccionDocumentoFragment fragment, View view, Documento documento) {
    // Passing the document lets the confirmation message include its name.
    fragment.showDeleteConfirmation(documento, new RemoveAdditionalListener(fragment, documento, view));
  }

  /**
   * Método genérico que muestra el diálogo de selección de documentos
   */
  public static void openPickDocumentDialog(SeleccionDocumentoFragment fragment, Documento documento,
      boolean writeDescription, boolean forceDescription, int requestCode) {

    // The document's own limits are passed to the picker as arguments.
    int maxSize = documento.getMaxSize();
    String extensionsUnformatted = documento.getExtensions();
    String[] validExtensions = null;

    // Extensions are split on commas without trimming, so "pdf, jpg" yields "pdf" and " jpg"; a
    // null or empty string leaves the array null.
    if (extensionsUnformatted != null && !extensionsUnformatted.isEmpty()) {
      validExtensions = extensionsUnformatted.split(",");
    }
    // Unlike showPickDocumentDialog, the dialog is built here with an explicit argument bundle
    // carrying size, extensions and description options.
    DocumentPickerDialog dialog = new DocumentPickerDialog();
    Bundle params = new Bundle();
    params.putInt("maxSize", maxSize);
    params.putStringArray("validExtensions", validExtensions);
    params.putBoolean("writeDescription", writeDescription);
    // forceDescription travels under the key "requiredDescription".
    params.putBoolean("requiredDescription", forceDescription);
    // The request code comes back in onDocumentReady and selects its branch: 1 adds an additional
    // document, 2 stores a file, 3 stores a file plus a description.
    params.putInt("requestCode", requestCode);
    dialog.setArguments(params);
    dialog.show(fragment.getFragmentManager(), "PickDocumentDialogFragment");
  }

  /**
   * The ClearReferencesRunnable is posted after 200 ms for every error code, even when the
   * fragment is detached; only the messages depend on attachment, and codes outside -1 to -6 show
   * nothing.
   */
  @Override
  public void onError(int error, int requestCode) {

    // Al dar un error, se muestra un mensaje de error
    (new Handler()).postDelayed(new ClearReferencesRunnable(this), 200);

    if (this.isAdded()) {
      switch (error) {
        // Falta de permisos, se le avisa al usuario
        case -1:
          Toast.makeText(getActivity(), StringIds.enable_permissions, Toast.LENGTH_SHORT).show();
          break;

        // Lanzar un snackbar que le notifique la falta de permisos
        case -2:
          // Unlike the short toast of -1, this snackbar stays on the scroll view until its OK
          // action or a later saved file dismisses it.
          InfoButtonListener infoButtonListener = new InfoButtonListener(this);
          permissionSnackbar = Snackbar.make(rootView.findViewById(ViewIds.scroll), StringIds.enable_permissions, Snackbar.LENGTH_INDEFINITE)
              .setAction(android.R.string.ok, infoButtonListener);
          permissionSnackbar.show();
          break;

        // La extensión del archivo no es válida
        case -3:
          Toast.makeText(getActivity(), StringIds.extension_no_valida, Toast.LENGTH_SHORT).show();
          break;

        // El archivo supera el tamaño máximo definido en la configuración del servidor o en los recursos
        case -4:
          // A server limit of 0 counts as unset, so the integer resource is used instead.
          int uploadMaxSize = AppUtils.getServerConfig(getContext()).getUploadMaxSize();
          if (uploadMaxSize == 0) {
            uploadMaxSize = getContext().getResources().getInteger(IntegerResources.upload_max_size);
          }

          // The limit is treated as bytes and scaled by powers of 1024; for 5242880, log ratio is
          // about 2.23, so exp is 2 and the letter is "KMGTPE"[1] = "M".
          long unit = 1024;
          long bytes = uploadMaxSize;
          String value;

          if (bytes < unit) {
            value = bytes + " B";
          } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = String.valueOf("KMGTPE".charAt(exp - 1));
            // 5242880 / 1024^2 formats as "5.0 MB", and removing ".0 " leaves "5 MB"; 1536 gives
            // exp 1 and "1.5 KB".
            value = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre).replace(".0 ", " ");
          }

          // The size text fills the placeholder of the string resource.
          Toast.makeText(getActivity(), String.format(getString(StringIds.supera_tamanyo_maximo), value), Toast.LENGTH_SHORT).show();
          break;

        // No se ha podido recuperar la ruta del archivo
        case -5:
          Toast.makeText(getActivity(), StringIds.error_recuperar_archivo, Toast.LENGTH_SHORT).show();
          break;

        // No se ha podido abrir la cámara para sacar la foto
        case -6:
          Toast.makeText(getActivity(), StringIds.error_abrir_camara, Toast.LENGTH_SHORT).show();
          break;

        default:
          break;
      }
    }
  }

  /**
   * Results arriving while the fragment is detached are dropped.
   */
  @Override
  public void onDocumentReady(String description, String filePath, int requestCode) {
    if (this.isAdded()) {

      // Code 1 comes from the add-additional-document path and creates a new document from the
      // description and file path.
      if (requestCode == 1) {
        // Crear el objeto documento adicional
        Documento documento = new Documento(description, filePath);
        List<Documento> listaPendientes = borrador.getAdicionalesPendientes(getActivity());
        if (listaPendientes == null) {
          listaPendientes = new ArrayList<>();
        }

        // Generar un url único para el documento adicional
        documento.setUrl(borrador.generaUrlParaDocAdicional(indiceAdicional));
        // Incrementing after use keeps the next additional document's url distinct from this one.
        ++indiceAdicional;

        // Añadir el documento a los adicionales pendientes
        listaPendientes.add(documento);
        // The row is built only when the draft reports that the document was added.
        boolean documentoAdicionado = borrador.addAdicionalPendiente(getActivity(), documento);

        if (documentoAdicionado) {
          String url = documento.getUrl();
          addDocumentRow(documento, adicionalesLayout, false, true);
          // The status icon carries the document url as its tag, set in buildDocumentRow.
          TextView statusIcon = rootView.findViewWithTag(url);
          statusIcon.setVisibility(View.VISIBLE);
          statusIcon.setText(StringIds.icon_check);
        }

        if (this.isAdded()) {
          // dismissAllowingStateLoss lets the picker close even if this callback arrives after the
          // fragment state was saved.
          DocumentPickerDialog d = (DocumentPickerDialog) getFragmentManager().findFragmentByTag("PickDocumentDialogFragment");
          if (d != null && d.isAdded()) {
            d.dismissAllowingStateLoss();
          }
        }
      } else if (requestCode == 3) {
        // Code 3 came from a row tap, so currentDocPath holds that row's url and the description
        // is stored under it.
        if (currentDocPath != null && !currentDocPath.equals("")) {
          borrador.setFileDescription(getContext(), currentDocPath, description);
        }

        // The description view is tagged "desc_" plus the url; for "/sdcard/factura.pdf" with
        // "Enero" it shows "factura.pdf" and "Enero" on two lines.
        TextView descripcion = rootView.findViewWithTag("desc_" + currentDocPath);
        if (description != null && !description.isEmpty()) {
          descripcion.setVisibility(View.VISIBLE);
          descripcion.setText(new File(filePath).getName() + "\n" + description);
        } else {
          descripcion.setVisibility(View.VISIBLE);
          descripcion.setText(new File(filePath).getName());
        }

        saveFileForDocument(filePath);
      } else if (requestCode == 2) {
        // Code 2 stores the path with no description.
        saveFileForDocument(filePath);
      }
    }
  }

  /**
   * Actualización del botón de siguiente pasada en vista
   */
  public void updateNextMenuItem() {
    // Nothing happens before a draft is loaded.
    if (this.isAdded() && borrador != null) {
      int state = computeDocumentsState();

      // States 1 and 2 show the next item and 0 hides it; the host is cast to
      // SeleccionDocumentoActivity, whose menu may not exist yet, hence the null checks.
      switch (state) {
        case 1:
        case 2:
          Menu menu = ((SeleccionDocumentoActivity)getActivity()).menu;
          if (menu != null) {
            MenuItem nextMenuItem = menu.findItem(ViewIds.action_siguiente);
            if (nextMenuItem != null) {
              nextMenuItem.setVisible(true);
            }
          }
          break;
        case 0:
          menu = ((SeleccionDocumentoActivity)getActivity()).menu;
          if (menu != null) {
            MenuItem nextMenuItem = menu.findItem(ViewIds.action_siguiente);
            if (nextMenuItem != null) {
              nextMenuItem.setVisible(false);
            }
          }
          break;
      }
    }
  }

  /**
   * Verificar si el usuario ha añadido todos los documentos obligatorios.
   * Devuelve 0 si falta alguno, 1 si hay ficheros seleccionados y 2 si no hay nada pendiente
   */
  public int computeDocumentsState() {
    // Walks three lists: top-level documents, documents of active conditions and pending
    // additional documents, refreshing icons along the way. A document with status true adds
    // nothing to the state. A document with no stored path counts as missing when it must be
    // present; one with a stored path counts as selected, and as missing if the file has since
    // vanished from disk. Example: one required document with an existing stored file and one
    // empty optional one returns 1.
    boolean missingRequired = false;
    boolean missingFile = false;
    boolean hasFiles = false;

    // Listado de documentos obligatorios
    List<Documento> docs = borrador.getDocs();

    // Estados
    if (docs != null) {
      for (Documento documento : docs) {
        TextView statusIcon = rootView.findViewWithTag(documento.getUrl());
        updateStatusIcon(statusIcon, documento);
        // The icon is refreshed first so it reflects the stored path before the state checks.
        if (documento.isRequired() && !documento.getStatus() && Statics.getPrefs(getActivity()).getString(documento.getUrl(), "").equals("")) {
          missingRequired = true;
        } else if (!documento.getStatus() && !Statics.getPrefs(getActivity()).getString(documento.getUrl(), "").equals("")) {
          hasFiles = true;
          // A path stored earlier may point to a file that no longer exists; the row then shows
          // pending upload and blocks the next step.
          if (!new File(Statics.getPrefs(getActivity()).getString(documento.getUrl(), "")).exists()) {
            if (statusIcon != null) {
              statusIcon.setVisibility(View.VISIBLE);
              statusIcon.setText(StringIds.icon_pending_upload);
            }
            missingFile = true;
          }
        }
      }
    }

    // Listado de documentos condicionales
    List<CondicionDocumento> condDoc = borrador.getCondDoc();
    if (condDoc != null) {
      for (CondicionDocumento condicion : condDoc) {
        // Documents of a condition whose switch is off are skipped.
        if (condicion.isFlag()) {
          for (Documento documento : condicion.getDocs()) {
            // No isRequired check here, so every document of an active condition must have a file.
            if (!documento.getStatus() && Statics.getPrefs(getActivity()).getString(documento.getUrl(), "").equals("")) {
              missingRequired = true;
            } else if (!documento.getStatus() && !Statics.getPrefs(getActivity()).getString(documento.getUrl(), "").equals("")) {
              hasFiles = true;
              if (!new File(Statics.getPrefs(getActivity()).getString(documento.getUrl(), "")).exists()) {
                TextView statusIcon = rootView.findViewWithTag(documento.getUrl());
                if (statusIcon != null) {
                  statusIcon.setText(StringIds.icon_pending_upload);
                }
                missingFile = true;
              }
            }
          }
        }
      }
    }

    // Listado de documentos adicionales pendientes
    ArrayList<Documento> documentosOpcionales = borrador.getAdicionalesPendientes(getActivity());
    if (documentosOpcionales != null && documentosOpcionales.size() > 0) {
      for (Documento documento : documentosOpcionales) {
        // Additional rows are searched only inside the additional layout.
        TextView statusIcon = adicionalesLayout.findViewWithTag(documento.getUrl());

        // Still pending shows a check; not pending and not uploaded removes both the row and the
        // pending entry; otherwise a double check.
        if (borrador.isAdicionalPendiente(getActivity(), documento)) {
          statusIcon.setText(StringIds.icon_check);
        } else if (!documento.getStatus()) {
          // The whole row is found through the "fila_" tag given in buildDocumentRow.
          View filaOpcional = adicionalesLayout.findViewWithTag("fila_" + documento.getUrl());
          if (filaOpcional != null) {
            adicionalesLayout.removeView(filaOpcional);
          }
          borrador.removeAdicionalPendiente(getActivity(), documento);
        } else {
          statusIcon.setText(StringIds.icon_double_check);
        }
      }
    }

    // Missing anything wins over having files, so a vanished file gives 0 even when others were
    // selected.
    if (missingFile || missingRequired) {
      return 0;
    } else if (hasFiles) {
      return 1;
    } else {
      return 2;
    }
  }

  /**
   * Añadir una nueva fila visible en la vista del listado
   */
  public void addDocumentRow(final Documento documento, ViewGroup layout, boolean indented, boolean isOptional) {
    // Rows added this way are never inside a conditional block.
    buildDocumentRow(documento, layout, indented, isOptional, false);
  }

  /**
   * Añadir una nueva fila visible en la vista del listado
   */
  public void buildDocumentRow(final Documento documento, ViewGroup layout, boolean indented, boolean isOptional, final boolean flagCondicional) {
    // Adds a separator and an inflated row to the layout. The row's views get tags from the
    // document url: "fila_" for the row, "desc_" for the description, "eliminar_" for the delete
    // button and the bare url for the status icon; findViewWithTag returns the first match, so
    // urls need to be unique on screen.
    View view;
    TextView descripcion;
    TextView titulo;
    TextView status;
    TextView eliminar;

    // Separador
    view = new View(getActivity());
    // Height equals the screen density, giving a one dp line.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Statics.getDensity(getActivity()));
    view.setLayoutParams(params);
    view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.color_bordes));
    layout.addView(view);

    final String url = documento.getUrl();
    view = View.inflate(getActivity(), LayoutIds.fila_documento, null);
    view.setTag("fila_" + url);

    //Descripción del archivo
    titulo = view.findViewById(ViewIds.titulo);
    String name = documento.getName();
    if (name == null || name.equals("")) {
      name = getString(StringIds.archivo_sin_descripcion);
    }
    titulo.setText(name);

    //Descripción adicional sobre el archivo
    descripcion = view.findViewById(ViewIds.descripcion);
    descripcion.setTag("desc_" + url);
    descripcion.setVisibility(View.GONE);

    //Opción para eliminar archivos
    eliminar = view.findViewById(ViewIds.eliminar);
    eliminar.setTag("eliminar_" + url);
    eliminar.setVisibility(View.GONE);

    // Optional and additional rows take the path from the document itself; other rows read it from
    // preferences under the url.
    String documentPath = isOptional ? documento.getFileName() : Statics.getPrefs(getActivity()).getString(url, "");
    String fileDescription = borrador.getFileDescription(getContext(), url);

    if (documentPath != null && !documentPath.isEmpty()) {
      descripcion.setVisibility(View.VISIBLE);

      // With a description the file name and the description go on two lines, else only the file
      // name.
      if (fileDescription != null && !fileDescription.isEmpty()) {
        descripcion.setText(new File(documentPath).getName() + "\n" + fileDescription);
      } else {
        descripcion.setText(new File(documentPath).getName());
      }
    }

    // Si se ve el interior de un documento condicional
    if (indented) {
      // Rows inside a conditional block are indented by 16 dp.
      titulo.setPadding((int)(16 * Statics.getDensity(getActivity())), 0, 0, 0);
    }

    //Estados del archivo
    status = view.findViewById(ViewIds.estado);
    status.setTextColor(iconColor);
    status.setVisibility(View.VISIBLE);
    updateStatusIcon(status, documento);
    // The url tag is what computeDocumentsState, saveFileForDocument and onDocumentReady use to
    // find this icon.
    status.setTag(url);

    // Si el documento no es opcional, mostrar archivo actual y opción de eliminarlo
    if (!isOptional) {
      // The optional suffix is added only to non-required documents outside conditional blocks.
      if (!documento.isRequired() && !flagCondicional) {
        titulo.setText(name + " " + getString(StringIds.opcional));
      }

      // The delete button appears only when a path is stored for this url.
      if (!Statics.getPrefs(getActivity()).getString(url, "").equals("")) {
        eliminar.setVisibility(View.VISIBLE);
        eliminar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SeleccionDocumentoFragment.showDeleteFileDialog(SeleccionDocumentoFragment.this, view, url);
          }
        });
      }
    } else if (borrador.isAdicionalPendiente(getActivity(), documento)) {
      eliminar.setVisibility(View.VISIBLE);
      eliminar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (SeleccionDocumentoFragment.this.isAdded()) {
            SeleccionDocumentoFragment.showDeleteDocumentDialog(SeleccionDocumentoFragment.this, view, documento);
          }
        }
      });
    }

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (SeleccionDocumentoFragment.this.isAdded()) {
          // The url is stored before the picker opens so the callback knows which document the
          // file belongs to.
          currentDocPath = url;

          // Descriptions are offered with code 3 only when the resource allows them and the row is
          // outside a conditional block; otherwise code 2.
          if (getContext().getResources().getBoolean(BoolResources.always_allow_file_descriptions) && !flagCondicional) {
            openPickDocumentDialog(SeleccionDocumentoFragment.this, documento, true, false, 3);
          } else {
            openPickDocumentDialog(SeleccionDocumentoFragment.this, documento, false, false, 2);
          }
        }
      }
    });
    layout.addView(view);
  }

  /**
   * Builds and shows the delete confirmation; the positive button runs okClick, and the dialog is
   * kept in a field so onStop can close it. A document without a name also gets the generic
   * message.
   */
  public final void showDeleteConfirmation(Documento documento, DialogInterface.OnClickListener okClick) {
    String name = documento != null ? documento.getName() : null; // Nombre del documento

    //Mostrar cuadro de diálogo para confirmar el borrado
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(StringIds.confirme_eliminar);
    alertDialogBuilder.setPositiveButton(StringIds.aceptar, okClick);
    alertDialogBuilder.setNegativeButton(StringIds.cancelar, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Cancelling only closes the dialog, and only while attached.
        if (SeleccionDocumentoFragment.this.isAdded()) {
          dialogInterface.dismiss();
        }
      }
    });

    // Si se ha encontrado nombre, se muestra en el mensaje, sino se muestra genérico
    if (name != null) {
      String message = String.format(getString(StringIds.desc_confirme_eliminar), name);
      alertDialogBuilder.setMessage(message);
    } else {
      String message = getString(StringIds.desc_confirme_eliminar_noname);
      alertDialogBuilder.setMessage(message);
    }

    dialog = alertDialogBuilder.create();
    dialog.show();
  }

  /**
   * Guardar el fichero del documento actual en las preferencias compartidas y actualizar la vista
   */
  public final void saveFileForDocument(String file) {
    // A stored file means the permission notice is no longer needed.
    if (permissionSnackbar != null) {
      permissionSnackbar.dismiss();
    }

    // Without a current url the path is neither shown nor stored.
    if (currentDocPath != null && !currentDocPath.equals("")) {
      fileName = file;
      TextView statusIcon = rootView.findViewWithTag(currentDocPath);
      if (statusIcon != null) {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setText(StringIds.icon_check);
      }
      View eliminar = rootView.findViewWithTag("eliminar_" + currentDocPath);
      if (eliminar != null) {
        eliminar.setVisibility(View.VISIBLE);
        // The url is copied to a final local because currentDocPath changes on the next row tap,
        // and the listener must keep deleting this document's file.
        final String thisDocPath = currentDocPath;
        eliminar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SeleccionDocumentoFragment.showDeleteFileDialog(SeleccionDocumentoFragment.this, view, thisDocPath);
          }
        });
      }
      // commit writes synchronously and returns whether it succeeded; only then are references
      // cleared after 200 ms and the next item refreshed, so the refresh runs first.
      if (Statics.getPrefsEditor(getActivity()).putString(currentDocPath, fileName).commit()) {
        (new Handler()).postDelayed(new ClearReferencesRunnable(this), 200L);
        updateNextMenuItem();
      }
    }
  }

  /**
   * With no stored path, an uploaded document shows a double check, a required one pending upload
   * and any other is hidden while keeping its space; with a stored path it shows a check. Callers
   * pass the view found by the url tag.
   */
  public final void updateStatusIcon(TextView status, Documento documento) {
    //Actualizar iconos
    if (Statics.getPrefs(getActivity()).getString(documento.getUrl(), "").equals("")) {
      if (status != null) {
        if (documento.getStatus()) {
          status.setText(StringIds.icon_double_check);
        } else if (documento.isRequired()) {
          status.setText(StringIds.icon_pending_upload);
        } else {
          status.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      status.setText(StringIds.icon_check);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater , ViewGroup parent , Bundle savedInstanceState) {
    // Inflates the layout, loads colours and the draft, then builds every row and updates the next
    // item.
    rootView = (ViewGroup) inflater.inflate(LayoutIds.fragment_seleccion_documento, parent, false);


    if(this.isAdded()){
      //Recuperar colores
      ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
      // Both colours fall back to defaults when the server configuration has none.
      primaryColor = ConfigColors.getPrimaryOrDefault(getContext(), serverConfig.getColors());
      iconColor = ConfigColors.getIconsOrDefault(getContext(), serverConfig.getColors());

      //Si no tiene estado previo se obtienen los argumentos
      if (savedInstanceState != null) {
        fileName = savedInstanceState.getString("fileName");
        currentDocPath = savedInstanceState.getString("thisDocPath");
        indiceAdicional = savedInstanceState.getInt("indiceAdicional");
        borrador = (Borrador)savedInstanceState.getSerializable("borrador");
      } else {
        // A new fragment must be created with arguments holding a serialized draft under
        // "borrador".
        Bundle bundle = getArguments();
        borrador = (Borrador)bundle.getSerializable("borrador");
      }

      //Asignar contenidos al layout del fragment
      if (borrador != null) {
        View view;
        TextView anyadirAdicionales;
        String name;

        LinearLayout condicionalesLayout = rootView.findViewById(ViewIds.condicionales);
        LinearLayout obligatoriosLayout = rootView.findViewById(ViewIds.obligatorios);
        adicionalesLayout = rootView.findViewById(ViewIds.adicionales);

        // Cargar documentos condicionales
        List<CondicionDocumento> conDoc = borrador.getCondDoc();
        // Each condition becomes a block with a half-margin separator, a switch and its own rows.
        if (conDoc != null && conDoc.size() > 0) {
          for (CondicionDocumento condicionDocumento : conDoc) {
            //Añadir una linea horizontal arriba de cada elemento
            view = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(DimenResources.half_margin));
            view.setLayoutParams(params);
            view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.color_bordes));
            condicionalesLayout.addView(view);

            //Crear
            View elemento = View.inflate(getActivity(),LayoutIds.bloque_condicion, null);
            final LinearLayout documentosLayout = elemento.findViewById(ViewIds.documentos);
            SwitchCompat sw = elemento.findViewById(ViewIds.toggle);
            sw.setText(condicionDocumento.getCondDesc());

            //Si el toggle está activo mostramos los documentos de la condición. Sino los ocultamos
            if (condicionDocumento.isFlag()) {
              sw.setChecked(true);
              documentosLayout.setVisibility(View.VISIBLE);
            } else {
              sw.setChecked(false);
              documentosLayout.setVisibility(View.GONE);
            }

            // The listener gets the condition and its layout so it can react to toggles.
            sw.setOnCheckedChangeListener(new DocumentFlagCheckListener(this, condicionDocumento, documentosLayout));
            // Read-only conditions keep their switch fixed.
            sw.setClickable(!condicionDocumento.isReadOnly());

            List<Documento> docs = condicionDocumento.getDocs();
            if (docs != null && docs.size() > 0) {
              for (Documento doc : docs) {
                // Rows are indented and flagged as conditional, which changes their label and
                // picker options.
                buildDocumentRow(doc, documentosLayout, true, false, true);
              }
            }
            condicionalesLayout.addView(elemento);
          }

          //Una vez recorrido todo el listado, lanzamos una linea horizontal como fin de lista
          view = new View(getActivity());
          // A one dp line closes the list of conditions.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(1 * Statics.getDensity(getActivity())));
          view.setLayoutParams(params);
          view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.color_bordes));
          condicionalesLayout.addView(view);
        }

        //Cargar documentos obligatorios
        List<Documento> docs = borrador.getDocs();
        if (docs != null && docs.size() > 0) {
          for (Documento documento : docs) {
            // Top-level documents all go here; non-required ones get the optional label.
            addDocumentRow(documento, obligatoriosLayout, false, false);
          }
        }

        // Tabla vacía para espacio visual en vertical
        LinearLayout.LayoutParams paramsAdicionales = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(8 * Statics.getDensity(getActivity())));
        view = new View(getActivity());
        view.setLayoutParams(paramsAdicionales);
        view.setBackgroundColor(getActivity().getResources().getColor(ColorResources.color_bordes));
        adicionalesLayout.addView(view);

        // Cargar documentos opcionales
        List<Documento> documentosOpcionales = borrador.getOptDocs();
        if (documentosOpcionales != null && documentosOpcionales.size() > 0) {
          for (Documento documento : documentosOpcionales) {
            // Optional rows read their path from the document rather than from preferences.
            addDocumentRow(documento, adicionalesLayout, false, true);
          }
        }

        List<Documento> documentosAdicionales = borrador.getAdicionalesPendientes(getActivity());
        if (documentosAdicionales != null && documentosAdicionales.size() > 0) {
          for (Documento documento : documentosAdicionales) {
            addDocumentRow(documento, adicionalesLayout, false, true);

            // The suffix after the last "_" of the url is parsed; a url ending in "_4" gives 4,
            // and a parse failure leaves -1, which changes nothing.
            int tempIndex = -1;
            try {
              name = documento.getName();
              if (name == null || name.equals("")) {
                name = getString(StringIds.archivo_sin_descripcion);
              }
              String url = documento.getUrl();
              // Se recupera el índice
              String indice = url.substring(url.lastIndexOf("_") + 1, url.length());
              tempIndex = Integer.valueOf(indice);
            } catch (Exception ex) { }

            // The counter ends one above the largest suffix found, so an url ending in "_4" raises
            // it to 5 and new urls don't repeat an existing one.
            if (tempIndex >= indiceAdicional) {
              indiceAdicional = ++tempIndex;
            }
          }
        }

        //Añadir opción si se permite para adjuntar documentos opcionales
        anyadirAdicionales = rootView.findViewById(ViewIds.anyadirAdicional);
        anyadirAdicionales.setTextColor(primaryColor);
        // The add button needs both the resource flag and the draft's permission.
        if (getContext().getResources().getBoolean(BoolResources.allow_opt_docs) && borrador.allowOptDocs()) {
          anyadirAdicionales.setVisibility(View.VISIBLE);
          anyadirAdicionales.setOnClickListener(new ReloadClickListener(this));
        } else {
          anyadirAdicionales.setVisibility(View.GONE);
        }

        // En caso de que no haya documentos, mostrar el mensaje correspondiente
        if ((conDoc == null || conDoc.size() == 0) && (docs == null || docs.size() == 0)) {
          TextView descripcionDocs = rootView.findViewById(ViewIds.descripcionDocs);
          descripcionDocs.setText(StringIds.descripcion_no_documentos);
        }

        // Runs after the rows exist, because the state check finds icons by their tags.
        updateNextMenuItem();
      }
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.isAdded()) {
      // Recomputing on return catches, for example, a stored file deleted while the screen was
      // away, which hides the next item again.
      updateNextMenuItem();
    }
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    super.onSaveInstanceState(outState);
    // The keys here match those read in onCreateView.
    outState.putString("fileName", fileName);
    outState.putString("thisDocPath", currentDocPath);
    outState.putSerializable("borrador", borrador);
    outState.putSerializable("indiceAdicional", indiceAdicional);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Any open confirmation dialog is closed when the fragment stops.
    if (this.isAdded() && dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
