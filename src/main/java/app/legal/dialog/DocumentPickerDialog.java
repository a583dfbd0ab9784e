package app.legal.dialog;

import app.resources.IntegerResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Dialog that captures a photo or picks a file and hands a local copy to the host activity.
 * Failures reach onError with negative codes: -1 or -2 permission denied, -3 extension not
 * allowed, -4 file larger than maxSize, -5 no path, -6 camera could not be launched.
 */
public class DocumentPickerDialog extends DialogFragment {

	/**
	 * Activity request codes. They must differ from each other and from the permission request
	 * codes 1 (camera) and 2 (storage) used below.
	 */
	private static final int REQUEST_CODE_PICK_FILE = 4006;
	private static final int REQUEST_CODE_PHOTO = 4005;

	public PickDocumentListener pickListener;
	public View takePhotoButton;
	public View selectFileButton;
	public EditText nameInput;

	public String filePath;
	public boolean requiredDescription;
	public boolean writeDescription;
	public String[] validExtensions;
	public int maxSize;
	public String[] storagePermissions;
	public String[] cameraPermissions;
	public int requestCode;

	/**
	 * Interface que debe ser implementada en la actividad, por si usa el DocumentPicker.
	 */
	public interface PickDocumentListener {
		/**
		 * Indica a la actividad que el documento fue obtenido exitosamente, puede proceder a subirlo.
		 * @param fileName Nombre del documento.
		 * @param filePath Ruta local del documento.
		 * @param requestCode Código de solicitud de la tarea.
		 */
		void onDocumentReady(String fileName, String filePath, int requestCode);

		/**
		 * Indica a la actividad que no se pudo obtener el documento, y puede realizar alguna acción sobre ello.
		 * @param reason Código de la razón (valor negativo).
		 * @param requestCode Código de solicitud de la tarea.
		 */
		void onError(int reason, int requestCode);
	}

	/**
	 * Crea una nueva instancia de selección de documentos.
	 * @param writeDescription Indica si se debe mostrar el campo para escribir el nombre.
	 * @param requiredDescription Indica si el nombre es obligatorio.
	 * @param requestCode Código de solicitud de la tarea.
	 * @return Instancia.
	 */
	public static DocumentPickerDialog newInstance(boolean writeDescription, boolean requiredDescription, int requestCode) {
		// These keys must match those read in onCreate. maxSize and validExtensions are not passed
		// here, so a fresh instance takes them from the server configuration.
		DocumentPickerDialog pickerDialog = new DocumentPickerDialog();

		Bundle arguments = new Bundle();

		arguments.putBoolean("writeDescription", writeDescription);
		arguments.putBoolean("requiredDescription", requiredDescription);
		arguments.putInt("requestCode", requestCode);

		pickerDialog.setArguments(arguments);

		return pickerDialog;
	}

	/**
	 * Detector de cambios en el texto del nombre del archivo.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text changes can arrive after detaching, and validateName needs the fragment
			// attached to read string resources.
			if (!isAdded()) return;

			boolean validName; // Indica si el nombre de archivo es compatible
			float targetAlpha; // Transparencia de los botones para la cámara y el selector

			validName = validateName(false);

			// Si el nombre de archivo es válido, se establece el objetivo como completamente opaco,
			// de lo contrario indica semi-transparencia
			targetAlpha = (validName) ? 1.0f : 0.67f;

			// Se verifica si es necesario un cambio en la opacidad de los botones
			if (Math.abs(takePhotoButton.getAlpha() - targetAlpha) > 0.0001) {
				takePhotoButton.setAlpha(targetAlpha);
				selectFileButton.setAlpha(targetAlpha);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Indica si el nombre de archivo es válido, de acuerdo al patrón definido en los recursos.
	 * @param showToast true si se debe mostrar un Toast en caso de error.
	 * @return true si se permite continuar.
	 */
	public boolean validateName(boolean showToast) {
		// An empty name skips the pattern and passes unless requiredDescription is set. Otherwise
		// the whole input must match the pattern, not just part of it.
		String pattern = getString(StringIds.filename_pattern);
		String input = nameInput.getText().toString();

		boolean match;

		if(input.isEmpty()) {
			if (requiredDescription) {
				if(showToast) Toast.makeText(getActivity(), StringIds.escriba_nombre, Toast.LENGTH_SHORT).show();

				return false;
			} else {
				return true;
			}
		}

		match = Pattern.compile(pattern).matcher(input).matches();

		if(!match) {
			if(showToast) Toast.makeText(getActivity(), StringIds.nombre_incorrecto, Toast.LENGTH_SHORT).show();

			return false;
		}

		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			pickListener = (PickDocumentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PickDocumentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Picking a file needs only storage access; the camera set adds CAMERA to the same two.
		storagePermissions = new String[] {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};

		cameraPermissions = new String[] {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CAMERA"
		};

		Bundle recover;
		int receiveMaxSize;
		String receiveValidExtensions;
		String[] receiveValidExtensionsArray;

		// Saved state wins over the arguments, so values changed during the session, such as the
		// photo path, survive recreation.
		if (savedInstanceState != null) {
			recover = savedInstanceState;
		} else {
			recover = getArguments();
		}

		// A server value of 0 is treated as unset, and the integer resource is used instead.
		receiveMaxSize = AppUtils.getServerConfig(getContext()).getUploadMaxSize();
		if (receiveMaxSize == 0) receiveMaxSize = getContext().getResources().getInteger(IntegerResources.upload_max_size);

		// Se obtienen las extensiones permitidas para la carga de archivos
		receiveValidExtensions = AppUtils.getServerConfig(getContext()).getUploadExtensions();
		// Entries are compared as written, so a setting like "pdf, jpg" yields " jpg", which never
		// matches. A null or empty setting gives an empty array, which allows every extension.
		receiveValidExtensionsArray = (receiveValidExtensions == null || receiveValidExtensions.isEmpty())?(new String[] {}):(receiveValidExtensions.split(","));

		maxSize = recover.getInt("maxSize", receiveMaxSize); // Tamaño máximo (bytes)
		if (maxSize == 0) {
			maxSize = receiveMaxSize;
		}
		validExtensions = recover.getStringArray("validExtensions");
		if (validExtensions == null) validExtensions = receiveValidExtensionsArray;
		// The path is saved under "fileName". createPhotoPath reuses it, so a restored capture
		// writes to the same file.
		filePath = recover.getString("fileName");
		requiredDescription = recover.getBoolean("requiredDescription");
		writeDescription = recover.getBoolean("writeDescription");
		requestCode = recover.getInt("requestCode");
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without file selection and without a name field there is nothing to show. The camera
		// flow starts at once, an empty dialog is returned, and onCreateView then wires nothing.
		if (!canCapture()) {
			captureWithPermissions();
			return new AlertDialog.Builder(getActivity()).create();
		}
		else {
			return super.onCreateDialog(savedInstanceState);
		}
	}

	/**
	 * Indica si se permite la captura, ya sea porque se permite seleccionar archivos locales
	 * o porque se debe mostrar la caja de descripción.
	 * @return true si se puede capturar.
	 */
	public final boolean canCapture() {
		return AppHelper.isLocalFileSelectAllowed(getContext()) || writeDescription;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.dialog_seleccionar_documento, parent, true);

		if (!isAdded()) return root;

		View descriptionLayout;

		// The title must be removed before the window receives its content; requestFeature fails
		// after that.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (canCapture()) {
			descriptionLayout = root.findViewById(ViewIds.descArchivo);
			takePhotoButton = root.findViewById(ViewIds.tomarFoto);
			selectFileButton = root.findViewById(ViewIds.seleccionarArchivo);
			nameInput = root.findViewById(ViewIds.nombreArchivo);

			// Se agrega el Listener al EditText para el nombre del archivo (para cambiar alpha de botones)
			nameInput.addTextChangedListener(textWatcher);
			// Setting the text fires the watcher once, so the buttons start dimmed when an empty
			// name is not allowed.
			nameInput.setText("");

			takePhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isAdded()) return;

					// Si se debe describir el archivo, pero el nombre es inválido, no se permite continuar
					// El método valida y muestra un Toast en caso de error, por esto solo se
					// llama cuando se requiere escribir el documento, de lo contrario no es necesario
					if (writeDescription && !validateName(true)) {
						return;
					}

					final SharedPreferences sp;
					sp = Statics.getPrefs(getActivity());

					// This flag is set by RememberChoiceListener. Once it is true, the photo
					// notice is skipped and the camera flow starts directly.
					if (sp.getBoolean("no_recordar_imagen", false)) {
						captureWithPermissions();
					} else {
						if (!isAdded()) return;

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						final View dialogImagen = View.inflate(getActivity(), LayoutIds.dialog_imagen, null);
						AppCompatCheckedTextView toggleLabel = dialogImagen.findViewById(ViewIds.no_recordar);

						toggleLabel.setOnClickListener(new RememberChoiceListener(DocumentPickerDialog.this));

						builder.setView(dialogImagen);

						builder.setPositiveButton(StringIds.entendido, new ContinueCaptureListener(DocumentPickerDialog.this));

						builder.show();
					}
				}
			});

			// Se muestra el campo para escribir el nombre del archivo o se oculta
			if (writeDescription) {
				descriptionLayout.setVisibility(View.VISIBLE);
				nameInput.setVisibility(View.VISIBLE);
			} else {
				descriptionLayout.setVisibility(View.GONE);
				nameInput.setVisibility(View.GONE);
			}

			// Si se permite almacenamiento local se muestra el botón para elegir archivo, de lo contrario se elimina
			if (AppHelper.isLocalFileSelectAllowed(getContext())) {
				selectFileButton.setVisibility(View.VISIBLE);
				selectFileButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isAdded()) return;

						// Si se debe describir el archivo, pero el nombre es inválido, no se permite continuar
						// El método valida y muestra un Toast en caso de error, por esto solo se
						// llama cuando se requiere escribir el documento, de lo contrario no es necesario
						if (writeDescription && !validateName(true)) {
							return;
						}

						// Se obtienen los permisos requeridos para acceder al almacenamiento externo
						String[] ungrantedPermissions = AppHelper.filterUngrantedPermissions(getActivity(), storagePermissions);

						// Si todos los permisos han sido obtenidos, se lanza el selector de archivos
						// De lo contrario se piden los permisos faltantes
						if (ungrantedPermissions.length == 0) {
							launchFilePicker();
						}
						else {
							// Code 2 must match the file picker branch of
							// onRequestPermissionsResult.
							ActivityCompat.requestPermissions(getActivity(), ungrantedPermissions, 2);
						}
					}
				});
			}
			else {
				selectFileButton.setVisibility(View.GONE);
			}
		}

		return root;
	}

	/**
	 * Cancela esta selección de documento, reportando a la actividad el tipo de error ocurrido.
	 * @param error Código que indica el motivo del error.
	 */
	public final void reportResult(int error) {
		// Dismisses with state loss allowed because this runs from permission and activity
		// results, when the state may already be saved.
		pickListener.onError(error, requestCode);
		dismissAllowingStateLoss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Si las permisos están concedidos procede con la acción necesaria, de lo contrario notifica
		// a la actividad principal del error sufrido al obtener el archivo.
		if (AppHelper.filterUngrantedPermissions(getActivity(), permissions).length == 0) {
			if (requestCode == 2) {
				launchFilePicker();
			} else if (requestCode == 1) {
				launchCamera();
			}
		}
		else {
			// El código de error depende de si aún se debe mostrar la justificación de los permisos
			if (AppHelper.shouldShowAnyRationale(getActivity(), permissions)) {
				reportResult(-1);
			}
			else {
				reportResult(-2);
			}
		}
	}

	/**
	 * Se muestra el selector de archivos.
	 */
	public final void launchFilePicker() {
		Intent selectImageIntent = new Intent();
		// Any MIME type is accepted here; the extension is checked after the copy.
		selectImageIntent.setType("*/*");
		selectImageIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(selectImageIntent, getString(StringIds.seleccione_imagen)), REQUEST_CODE_PICK_FILE);
	}

	/**
	 * Genera la ruta de archivo de la FOTOGRAFÍA obtenida de la cámara.
	 * @return La ruta del archivo.
	 */
	public final String createPhotoPath() {
		// An existing filePath is reused, so retaking a photo overwrites the previous one.
		// Otherwise the name is the current millis, "_", and six base-36 characters, e.g.
		// "<millis>_k3x9q0.jpg": 36^6 ≈ 2.2 billion suffixes per millisecond. Returns null after a
		// toast when the uploads folder is unavailable.
		String path = filePath;
		String currentTimeMillis;
		StringBuilder randomString;
		Random random;

		if (path == null) {
			// Se obtiene la ruta del directorio en donde se almacenan las subidas
			File uploadsFolder = AppUtils.getAppFolder(getActivity(), "uploads");

			if(uploadsFolder == null) {
				Toast.makeText(getActivity(), StringIds.error_creando_directorio, Toast.LENGTH_SHORT).show();
				path = null;
			} else {
				currentTimeMillis = System.currentTimeMillis() + "_";
				randomString = new StringBuilder(6);
				random = new Random();

				for (int i = 0; i < 6; ++i)
					randomString.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));

				path = new File(uploadsFolder, currentTimeMillis + randomString.toString() + ".jpg").getAbsolutePath();
			}
		}


		return path;
	}

	/**
	 * Intenta abrir la cámara. Si falta algún permiso se pedirán y luego el usuario deberá intentar de nuevo.
	 */
	public final void captureWithPermissions() {
		// Se obtienen los permisos requeridos para acceder a la cámara y la escritura del almacenamiento
		String[] ungrantedPermissions = AppHelper.filterUngrantedPermissions(getActivity(), cameraPermissions);

		// Si todos los permisos han sido obtenidos, se lanza la cámara
		// De lo contrario se piden los permisos faltantes
		if (ungrantedPermissions.length == 0) {
			launchCamera();
		}
		else {
			// Code 1 must match the camera branch of onRequestPermissionsResult.
			ActivityCompat.requestPermissions(getActivity(), ungrantedPermissions, 1);
		}
	}

	public static void continueCapture(DocumentPickerDialog dialog) {
		dialog.captureWithPermissions();
	}

	/**
	 * The path reaches CameraActivity under "fileName". Any exception while building or starting
	 * the intent is reported as -6.
	 */
	public final void launchCamera() {
		try {
			filePath = createPhotoPath();
			Intent camera = new Intent(getActivity(), CameraActivity.class); // Llamada a la app de la cámara
			camera.putExtra("fileName", filePath);
			startActivityForResult(camera, REQUEST_CODE_PHOTO);
		} catch (Exception ex) {
			reportResult(-6);
			Log.getStackTraceString(ex);
		}
	}

	/**
	 * Indica a la actividad principal que el archivo está listo.
	 */
	public final void submitFile() {
		// Both photos and copied files must fit in maxSize. File.length() returns 0 for a missing
		// file, so a missing file passes this check.
		if((new File(filePath)).length() > maxSize) {
			reportResult(-4);
		} else {
			// Without a name field (nothing to capture in the dialog) the name is empty.
			String name = nameInput != null ? nameInput.getText().toString() : "";

			pickListener.onDocumentReady(name, filePath, requestCode);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A photo result is submitted at filePath without the extension check.
			if (requestCode == REQUEST_CODE_PHOTO) {
				submitFile();
			}
			else if (requestCode == REQUEST_CODE_PICK_FILE) {
				if (data != null) {
					Uri fileUri = data.getData();

					ContentResolver contentResolver = getContext().getContentResolver();
					Cursor returnCursor = contentResolver.query(fileUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
					int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
					returnCursor.moveToFirst();
					String fileName = returnCursor.getString(nameIndex);
					String size = Long.toString(returnCursor.getLong(sizeIndex));

					File fileSave = getContext().getFilesDir();
					// The picked content is copied under temp_docs in the app's files directory. A
					// single mkdir is enough because getFilesDir creates the parent.
					File file = new File(fileSave + "/temp_docs");
					if (!file.exists()) {
						file.mkdir();
					}

					// Solo se usa el último segmento del nombre para no escribir fuera de temp_docs
					File copiedFile = new File(fileSave + "/temp_docs/" + new File(String.valueOf(fileName)).getName());

					try {
						InputStream inputStream = contentResolver.openInputStream(fileUri);

						FileOutputStream outputStream = new FileOutputStream(copiedFile);
						int read = 0;
						int bufferSize = 1024;
						final byte[] buffers = new byte[bufferSize];
						while ((read = inputStream.read(buffers)) != -1) {
							outputStream.write(buffers, 0, read);
						}

						inputStream.close();
						outputStream.close();
					} catch (Exception e) {
						// A failed copy is reported as a file that could not be retrieved.
						Log.e("Exception", e.getMessage());
						reportResult(-5);
						return;
					}

					filePath = copiedFile.getPath();

					if (filePath != null) {
						// The path is encoded first so spaces and similar characters don't make
						// getFileExtensionFromUrl return empty. "mi doc.PDF" becomes
						// "mi%20doc.PDF" and yields "PDF", which matches "pdf" below regardless of
						// case.
						String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(filePath));
						// An empty list accepts any file. With a list, a name without an extension
						// is rejected as -3.
						boolean allValid = (validExtensions.length == 0);

						if (!allValid && extension != null && !extension.equals("")) {
							for (String e : validExtensions) {
								if (e.equalsIgnoreCase(extension)) {
									allValid = true;
								}
							}
						}

						if (allValid) {
							submitFile();
						} else {

							reportResult(-3);
						}
					} else {

						reportResult(-5);
					}
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED && !AppHelper.isLocalFileSelectAllowed(getContext())) {
			dismissAllowingStateLoss(); // Cerrar si no se permite seleccionar desde almacenamiento local
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are the same keys onCreate reads back. Saving filePath keeps the photo target
		// across recreation while the camera is open.
		outState.putInt("maxSize", maxSize);
		outState.putStringArray("validExtensions", validExtensions);
		outState.putString("fileName", filePath);
		outState.putBoolean("requiredDescription", requiredDescription);
		outState.putBoolean("writeDescription", writeDescription);
		outState.putInt("requestCode", requestCode);
	}
}
