/*
 * Uploads the files attached to a borrador from a foreground service, then requests the borrador's
 * next step. onHandleIntent counts the expected replies into totalUploads and fires asynchronous
 * Retrofit requests for main documents, conditions, optional documents and pending additional
 * files. Each successful reply raises uploadedCount, through onUploadSuccess or a condition
 * callback, and calls updateProgress, which broadcasts a percentage and starts requestNextStep
 * when the counters match. Failures that are not retried with a new token reach failUpload, which
 * sets hasError, broadcasts the error and stops the service. Preferences map each document URL to
 * its local file path and also hold progress and saved borradores.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import androidx.core.app.NotificationCompat;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;
import app.download.SaveBorradorDialog;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.callback.ResponseHandler;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.views.activities.SeleccionDocumentoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Esta clase tiene como objetivo manejar todo el proceso de subida de los
 * archivos para un borrador.
 */
public class UploadService extends IntentService {

	/**
	 * Number of successful replies the run waits for; uploadedCount counts those received, and the
	 * next step starts when the two become equal.
	 */
	public int totalUploads = 0;
	public int uploadedCount = 0;

	/**
	 * Read from the intent's extra and replaced by the copy returned when the next step succeeds.
	 */
	public Borrador borrador = null;

	/**
	 * Once failUpload sets this, uploadDocumento and uploadAdicional send nothing more, though
	 * requests already in flight still finish.
	 */
	public boolean hasError = false;

	/**
	 * Created lazily by initNotification; every method that uses the manager or the builder calls
	 * it first.
	 */
	public NotificationManager notificationManager;

	public NotificationCompat.Builder notificationBuilder;

	/**
	 * Set at the start of onHandleIntent. The callbacks use it for preferences and REST calls, so
	 * they rely on onHandleIntent having run.
	 */
	public Context appContext;

	public final IBinder binder = new ServiceBinder();
	/**
	 * Every step returns early while this is true; onHandleIntent clears it for each new intent.
	 */
	public boolean cancelled = false;

	public UploadService() {
		// The name labels the IntentService worker thread; uploads are started from onStartCommand
		// instead.
		super("com.valnomex.esignamobile.helpers.UploadService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Run here rather than on IntentService's worker, which stops the service as soon as
		// onHandleIntent returns while its requests are still in flight; requestNextStep and
		// failUpload stop it when the upload ends.
		onHandleIntent(intent);

		// If the process is killed before the upload ends, the system restarts the service and
		// redelivers the same intent with its borrador extra.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * Gives a bound client the running service instance itself.
	 */
	public class ServiceBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding also starts an upload run for the given intent before the binder is returned.
		this.onHandleIntent(intent);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// false keeps the last notification, such as the success or error one, visible after the
		// service is gone.
		stopForeground(false);
	}

	@Override
	public void onHandleIntent(Intent intent) {

		this.cancelled = false;
		this.appContext = getApplicationContext();

		// With no intent or no borrador there is nothing to upload, so failUpload reports it and
		// stops the service.
		if (intent == null) {
			failUpload("intent null");
			return;
		}
		this.borrador = (Borrador) intent.getSerializableExtra("borrador");

		if (this.borrador == null) {
			failUpload("borrador null");
			return;
		}

		// hay que contar todos los uploads a realizar antes de
		// empezar

		final List<Documento> filesPadre = borrador.getDocs();
		// A document counts only when preferences hold a non-empty local file path under its URL,
		// the same test used when the uploads are sent below.
		if (filesPadre != null && !filesPadre.isEmpty()) for (Documento doc : borrador.getDocs())
			if (!Statics.getPrefs(appContext).getString(doc.getUrl(), "").isEmpty()) totalUploads++;

		final List<CondicionDocumento> conds = borrador.getCondDoc();
		if (conds != null && !conds.isEmpty()) {

			for (CondicionDocumento condDoc : borrador.getCondDoc()) {
				// Each condition is a request of its own. Its documents count only when its flag
				// is set, matching the success callbacks, which upload them only in that case.
				totalUploads++;
				if (condDoc.isFlag()) for (Documento doc : condDoc.getDocs())
					if (!Statics.getPrefs(appContext).getString(doc.getUrl(), "").isEmpty()) totalUploads++;
			}
		}

		final List<Documento> filesOpt = borrador.getOptDocs();
		if (filesOpt != null && !filesOpt.isEmpty()) for (Documento doc : borrador.getOptDocs())
			if (!Statics.getPrefs(appContext).getString(doc.getUrl(), "").isEmpty()) totalUploads++;

		final ArrayList<Documento> filesMod = borrador.getAdicionalesPendientes(appContext);
		// Every pending additional counts here, repeats included; repeats are subtracted while
		// sending.
		if (filesMod != null && !filesMod.isEmpty()) for (Documento doc : filesMod)
			totalUploads++;

		// Example: two main documents with stored paths, one flagged condition with one stored
		// path, and two pending additionals give 2 + (1 + 1) + 2 = 6. With nothing to send, the
		// run goes straight to the next step without a foreground notification.
		if (totalUploads == 0) {
			// la función terminará la acción
			requestNextStep();
			return;
		}

		// Añadir intent de vuelta a la actividad de selección / subida

		Intent intentBack = new Intent(appContext, SeleccionDocumentoActivity.class);
		intentBack.putExtra("borrador", borrador);
		intentBack.putExtra("deNotificacion", true);
		intentBack.putExtra("siguiente", 0);
		// Request code 100 with FLAG_UPDATE_CURRENT targets the same PendingIntent that failUpload
		// and requestNextStep later rebuild, so their extras replace these.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 100, intentBack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		initNotification();

		Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_large_notification);

		notificationBuilder.setContentTitle(getString(R.string.titulo_subir));
		notificationBuilder.setContentText(getString(R.string.descripcion_subir));
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_file_file_upload);
		notificationBuilder.setLargeIcon(iconBitmap);
		notificationBuilder.setProgress(totalUploads, uploadedCount, false);

		// The notification starts at uploadedCount out of totalUploads. Every later update reuses
		// this id, so each one replaces the previous one.
		startForeground(R.string.foreground_service_started, notificationBuilder.build());

		if (cancelled) return;

		if (borrador == null) {
			failUpload("No se ha encontrado el borrador");
			return;
		}

		// Read once and shared by every request of this run; after a 401 reply only the failed
		// request is resent, with the refreshed token.
		final String accessToken = AppUtils.getAccessToken(appContext);
		final int idUser = AppUtils.getUserId(appContext);

		final List<Documento> docsPadre = borrador.getDocs();
		if (docsPadre != null && !docsPadre.isEmpty()) {

			for (Documento filePadre : docsPadre) {
				// para ver si tiene asignado algo
				if (!Statics.getPrefs(appContext).getString(filePadre.getUrl(), "").isEmpty())
					uploadDocumento(filePadre, accessToken);
			}
		}
		final List<CondicionDocumento> condiciones = borrador.getCondDoc();
		if (condiciones != null && !condiciones.isEmpty()) {

			// Every condition is sent whatever its documents hold; its success callback decides
			// what happens to them.
			for (CondicionDocumento condicion : condiciones)
				uploadCondicion(condicion, accessToken, idUser);
		}
		final List<Documento> docsOpt = borrador.getOptDocs();
		if (docsOpt != null && !docsOpt.isEmpty()) {

			for (Documento filePadre : docsOpt) {
				// Marking optional documents as additional makes uploadDocumento send them with
				// the modification field set to 1.
				filePadre.setAdicional(true);
				if (!Statics.getPrefs(appContext).getString(filePadre.getUrl(), "").isEmpty())
					uploadDocumento(filePadre, accessToken);
			}
		}
		final ArrayList<Documento> docsMod = borrador.getAdicionalesPendientes(appContext);
		if (docsMod != null && !docsMod.isEmpty()) {
			Documento last = null;
			for (Documento doc : docsMod) {
				// Only neighbouring entries are compared. A file name equal to the one just before
				// it is not sent and is taken off the total, so the counters can still meet; for
				// example, files a, a, b send a and b and lower the total from 3 to 2.
				if (last != null && last.getFileName().equals(doc.getFileName())) {
					totalUploads--; // es repetido
				} else uploadAdicional(doc, accessToken, idUser);
				last = doc;
			}
		}

		// Aquí no se pasa al paso siguiente: lo hace la callback de retrofit
		// cuando uploadedCount == totalUploads, ya que las peticiones se
		// hacen de forma asíncrona
	}

	/**
	 * Asks SaveBorradorDialog to run the 'next' action for the borrador. On a reply, the handler
	 * stores the returned borrador, clears the pending additionals, tells the activity, and
	 * replaces the progress notification with a success one before the service stops.
	 */
	public final void requestNextStep() {
		if (cancelled) return;

		if (AppHelper.isMockMode(appContext)) {
			borrador.setId(3); // poner un borrador falso para que funcione el siguiente paso
			borrador.setIdLoc("3");
		}

		new SaveBorradorDialog(appContext, borrador, "next", new ResponseHandler() {

			@Override
			public boolean handleResponse(Intent intent, Response response, String error) {

				// A null intent means the step failed; the fixed error text is shown whatever
				// error string was passed.
				if (intent == null) {
					failUpload(getString(R.string.error_pasando_estado_borrador));
					return false;
				}

				try {
					if (borrador != null) {
						if (borrador.isAnonymous()) AppUtils.md5Hash(borrador.getIdLoc());
						else AppUtils.md5Hash(String.valueOf(borrador.getId()));

						for (Header header : response.getHeaders()) {
							if ("OkHttp-Sent-Millis".equals(header.getName())) {
								long dateEnv = Long.parseLong(header.getValue());
							} else if ("OkHttp-Received-Millis".equals(header.getName())) {
								long dateRec = Long.parseLong(header.getValue());
							}
						}

						List<Documento> filesPadre = borrador.getDocs();
						if (filesPadre != null && !filesPadre.isEmpty()) {
							filesPadre.size();
						}
						List<CondicionDocumento> condiciones = borrador.getCondDoc();
						for (CondicionDocumento cond : condiciones) {
							List<Documento> docsCond = cond.getDocs();
							if (docsCond != null && !docsCond.isEmpty()) {
								docsCond.size();
							}
						}
					}

				} catch (Exception ex) {
					Log.getStackTraceString(ex);
				}

				// From here on the service holds the copy carried in the reply intent's extra, so
				// the broadcast and the saved copy both use it.
				borrador = (Borrador) intent.getSerializableExtra("borrador");
				borrador.getStatus();

				// A cancel during the request still counts as handled, but pending additionals,
				// the notification and the service are left as they are.
				if (cancelled) return true;

				// se borra la información de los adicionales pendientes
				borrador.removeAdicionalesPendientes(appContext);

				Intent broadcastIntent = new Intent("broadcastService");
				broadcastIntent.putExtra("borrador", borrador);
				// Stays null when a receiver takes the broadcast, so the final notification then
				// has no content intent.
				PendingIntent pendingIntentBack = null;

				// Desde el servicio siempre es haciendo un envío normal
				broadcastIntent.putExtra("siguiente", 1);

				// sendBroadcast returns false when no receiver is registered for the action.
				if (!LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(broadcastIntent)) {
					// nadie ha recibido el broadcast: la notificación abrirá la
					// actividad y el borrador se guarda en preferencias

					Intent notificationIntent = new Intent(appContext, SeleccionDocumentoActivity.class);
					notificationIntent.putExtra("borrador", borrador);
					notificationIntent.putExtra("deNotificacion", true);
					notificationIntent.putExtra("siguiente", 1);

					pendingIntentBack = PendingIntent.getActivity(appContext, 100,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					try {

						if (AppHelper.isMockMode(appContext)) {

							Statics.getPrefsEditor(appContext).putString("borrador_2", AppHelper.serializeToHex(borrador)).commit();

						} else {
							// Stored as a hex-serialized string under "borrador_" plus the
							// borrador id, or "borrador_2" in mock mode.
							Statics.getPrefsEditor(appContext).putString("borrador_" + borrador.getId(), AppHelper.serializeToHex(borrador)).commit();
						}

					} catch (Exception e) {
						Log.getStackTraceString(e);
					}

				}

				initNotification();

				notificationBuilder.setContentTitle(getString(R.string.titulo_subir_ok));
				notificationBuilder.setContentText(getString(R.string.descripcion_subir_ok));
				notificationBuilder.setTicker(getString(R.string.titulo_subir_ok));
				notificationBuilder.setContentIntent(pendingIntentBack);
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setSmallIcon(R.drawable.ic_stat_action_done);
				notificationBuilder.setProgress(0, 0, false);

				notificationManager.notify(R.string.foreground_service_started, notificationBuilder.build());

				// Calling startForeground with the same id refreshes the foreground notification
				// before stopSelf. Together with stopForeground(false) in onDestroy, the success
				// message stays after the service ends.
				startForeground(R.string.foreground_service_started, notificationBuilder.build());

				stopSelf();

				return true;
			}
		});
	}

	/**
	 * Sends the condition's flag as the JSON body {"flag":1} or {"flag":0}, UTF-8 encoded.
	 * Authenticated borradores use CondicionCallback, which can refresh a token after a 401.
	 * Anonymous ones use the local id and an inline callback with the same success steps but no
	 * token refresh.
	 */
	public final void uploadCondicion(final CondicionDocumento condicion, final String accessToken, final int idUser) {
		if (cancelled) return;

		JSONObject json = new JSONObject();
		TypedByteArray tba = null;
		try {
			json.put("flag", condicion.isFlag() ? 1 : 0);
			byte[] bytes = json.toString().getBytes("UTF-8");
			tba = new TypedByteArray("application/json", bytes);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}

		if (!borrador.isAnonymous()) {
			AppUtils.getRestService(appContext).updateCondicion(accessToken, idUser, borrador.getId(), condicion.getIdCond(), tba, new CondicionCallback(this, condicion, accessToken, idUser));
		} else {
			AppUtils.getRestService(appContext).updateCondicionAnonimo(borrador.getIdLoc(), condicion.getIdCond(), tba, new Callback<Void>() {

				@Override
				public void success(Void result, Response res) {
					uploadedCount++;
					updateProgress();
					// Same follow-up as CondicionCallback.success: upload the condition's
					// documents when it is flagged, otherwise drop their stored paths.
					if (condicion.isFlag()) uploadDocumentosOf(condicion, accessToken);
					else for (Documento doc : condicion.getDocs())
						Statics.getPrefsEditor(appContext).remove(doc.getUrl()).commit();
				}

				@Override
				public void failure(RetrofitError error) {
					failUpload(new StringBuilder().append("Retrofit condicion: ").append(error.toString()).toString());
				}
			});
		}
	}

	/**
	 * Sends one document's local file, read from the preference stored under its URL, as a
	 * multipart request to the document's server path.
	 */
	public final void uploadDocumento(final Documento documento, final String accessToken) {
		if (cancelled) return;

		if (hasError) return;

		// The server path is the document URL without its first character; for example,
		// "/docs/dni" becomes "docs/dni".
		final String url = documento.getUrl().substring(1);
		File doc = new File(Statics.getPrefs(appContext).getString(documento.getUrl(), ""));
		final TypedFile typedFile = new TypedFile("application/octet-stream", doc);

		// The MIME type is guessed from the local path and falls back to application/octet-stream;
		// the file part itself always carries the generic type.
		String mimeType = AppUtils.getMimeTypeFromUrl(doc.getAbsolutePath());

		if (mimeType == null) mimeType = "application/octet-stream";

		TypedString typeFileString = new TypedString(mimeType);
		TypedString isModificacionString;
		// 1 marks optional documents, which onHandleIntent flags as additional; main and condition
		// documents send 0.
		if (documento.isAdicional()) {
			isModificacionString = new TypedString("1");
		} else isModificacionString = new TypedString("0");

		// The description stored for this URL travels with the file, and onUploadSuccess removes
		// it once the upload succeeds.
		TypedString fileDescriptionString = new TypedString(borrador.getFileDescription(appContext, documento.getUrl()));

		if (!borrador.isAnonymous()) {
			AppUtils.getRestService(appContext).putDocumento(accessToken, url, typeFileString, typedFile, isModificacionString, fileDescriptionString, AppUtils.getApiLanguage(appContext), new DocumentoCallback(this, documento, doc));
		} else {
			AppUtils.getRestService(appContext).putDocumentoAnonimo(url, typeFileString, typedFile, isModificacionString, fileDescriptionString, AppUtils.getApiLanguage(appContext), new Callback<Void>() {

				@Override
				public void success(Void result, Response res) {

					onUploadSuccess(UploadService.this, documento, res, doc, false);
				}

				@Override
				public void failure(RetrofitError error) {
					failUpload(new StringBuilder().append("Retrofit upload: ").append(error.toString()).toString());
				}
			});
		}
	}

	/**
	 * Shared success path for document and additional uploads, authenticated or anonymous. It
	 * counts the upload, refreshes the notification, marks the document done, forgets its local
	 * data, and lets updateProgress decide whether the run is over.
	 */
	public static void onUploadSuccess(UploadService service, Documento documento, Response res, File doc, boolean adicional) {
		if (service.borrador != null) {
			try {

				if (service.borrador.isAnonymous()) AppUtils.md5Hash(service.borrador.getIdLoc());
				else AppUtils.md5Hash(String.valueOf(service.borrador.getId()));

				for (Header header : res.getHeaders()) {
					if ("OkHttp-Sent-Millis".equals(header.getName())) {
						long dateEnv = Long.parseLong(header.getValue());
					} else if ("OkHttp-Received-Millis".equals(header.getName())) {
						long dateRec = Long.parseLong(header.getValue());
					}
				}

				try {

					long filesize = doc.length();

					long kBytes = filesize / 1000;

				} catch (Exception e) {
					Log.getStackTraceString(e);
				}


			} catch (Exception ex) {
				Log.getStackTraceString(ex);
			}
		}
		service.uploadedCount++;

		service.initNotification();
		// The text fills the progreso_subida format with the two counters; for example, "3" and
		// "6" after the third of six uploads.
		service.notificationBuilder.setContentText(String.format(service.getString(R.string.progreso_subida), String.valueOf(service.uploadedCount), String.valueOf(service.totalUploads)));
		service.notificationBuilder.setProgress(service.totalUploads, service.uploadedCount, false);
		service.notificationManager.notify(R.string.foreground_service_started, service.notificationBuilder.build());

		// A set status lets uploadDocumentosOf skip this document later, when its stored path is
		// gone.
		documento.setStatus(true);


		// quitar del sharedPreferences el path ya subido exitosamente para no
		// repetir la subida si fallara más adelante
		if (adicional) {
			// Additionals leave the pending list, while other documents lose both their path entry
			// and their description. Both branches need service.borrador to be set.
			service.borrador.removeAdicionalPendiente(service.appContext, documento);
		} else {
			Statics.getPrefsEditor(service.appContext).remove(documento.getUrl()).commit();
			service.borrador.removeFileDescription(service.appContext, documento.getUrl());
		}

		// Called last, so that if the next step starts, this document has already been cleared.
		service.updateProgress();
	}

	/**
	 * Sends each document of a flagged condition that has a stored local path. A document without
	 * one fails the run unless its status shows it was already uploaded.
	 */
	public final void uploadDocumentosOf(CondicionDocumento condicion, String accessToken) {

		if (cancelled) return;

		for (Documento filePadre : condicion.getDocs()) {

			if (!Statics.getPrefs(appContext).getString(filePadre.getUrl(), "").isEmpty()) uploadDocumento(filePadre, accessToken);
			else if (!filePadre.getStatus()) failUpload("Falta un archivo");
		}
	}

	public final void updateProgress() {
		// A truncated whole percentage: 2 of 6 gives 33, and 6 of 6 gives 100.
		int progress = (int) (((float) uploadedCount / (float) totalUploads) * 100f);

		// lanzo el broadcast a los receivers de SeleccionDocumentoActivity
		// pero también estoy guardando en SharedPreferences por si acaso la
		// activity no está viva
		Intent broadcastIntent = new Intent("broadcastService");
		broadcastIntent.putExtra("progreso", progress);
		LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(broadcastIntent);

		// Kept under "progreso_" plus the borrador id, or "progreso_2" in mock mode; failUpload
		// removes the same key.
		if (AppHelper.isMockMode(appContext)) {
			Statics.getPrefsEditor(appContext).putInt("progreso_2", progress).commit();
		} else Statics.getPrefsEditor(appContext).putInt("progreso_" + borrador.getId(), progress).commit();

		// cuando se haya subido todo pues se seguirá al siguiente paso,
		// notificándolo y actualizando los datos para la vista

		if (uploadedCount == totalUploads) {
			// Exact equality means the next step starts only when the last expected reply arrives.
			requestNextStep();
		}
	}

	/**
	 * Ends the run with an error. It blocks further uploads, clears the stored progress, tells the
	 * activity with siguiente 0, replaces the notification with an error one that reopens the
	 * activity, and stops the service. It can run before the borrador is known.
	 */
	public final void failUpload(String msg) {
		if (cancelled) return;

		hasError = true;

		// borrar progreso de la subida en el preference
		if (AppHelper.isMockMode(appContext)) {
			Statics.getPrefsEditor(appContext).remove("progreso_2").commit();
		} else {
			// With no borrador there is no id to build the key from, so nothing is removed.
			if (borrador != null) Statics.getPrefsEditor(appContext).remove("progreso_" + borrador.getId()).commit();
		}

		// lanzo el broadcast a los receivers de SeleccionDocumentoActivity
		Intent broadcastIntent = new Intent("broadcastService");
		broadcastIntent.putExtra("error", true);
		broadcastIntent.putExtra("borrador", borrador);
		broadcastIntent.putExtra("siguiente", 0);
		String errorSubida = getString(R.string.descripcion_subir_err);
		// Format-validation messages carry their own text after an "ex:" marker. The part after
		// the first marker replaces the generic error text and is also sent as errorExtDoc.
		if (msg.contains("validar el formato de sus archivos")) {
			errorSubida = msg.split("ex:")[1];
			broadcastIntent.putExtra("errorExtDoc", msg.split("ex:")[1]);
		}
		LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(broadcastIntent);

		// añadir intent para que la notificación pueda volver a la
		// actividad de selección

		Intent intentBack = new Intent(appContext, SeleccionDocumentoActivity.class);
		intentBack.putExtra("error", true);
		intentBack.putExtra("borrador", borrador);
		intentBack.putExtra("deNotificacion", true);
		intentBack.putExtra("siguiente", 0);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 100, intentBack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		initNotification();

		notificationBuilder.setContentTitle(this.getString(R.string.titulo_subir_err));
		notificationBuilder.setContentText(errorSubida);
		notificationBuilder.setTicker(getString(R.string.titulo_subir_err));
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_action_report_problem);
		notificationBuilder.setProgress(0, 0, false);

		// The same notification id as the progress notification, so the error replaces it in
		// place.
		notificationManager.notify(R.string.foreground_service_started, notificationBuilder.build());

		startForeground(R.string.foreground_service_started, notificationBuilder.build());

		stopSelf();
	}

	/**
	 * Builds the manager and the builder only on the first call. Later calls reuse the same
	 * builder, together with any title, icon, intent or auto-cancel setting already on it.
	 */
	public final void initNotification() {
		if (notificationBuilder == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(this, null);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Notification channels exist from API 26; below that the builder works without a
			// channel id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationChannel channel =
						new NotificationChannel("com.valnomex.esignamobile.helpers.UploadService", "UploadService", importance);
				notificationManager.createNotificationChannel(channel);
				notificationBuilder.setChannelId(channel.getId());

			}
		}
	}

	/**
	 * Static entry points let the callback classes reach the failure and retry paths of a given
	 * service instance.
	 */
	public static void reportError(UploadService service, String message) {
		service.failUpload(message);
	}

	public static void uploadCondicionFrom(UploadService service, CondicionDocumento condicion, String accessToken, int idUser) {
		service.uploadCondicion(condicion, accessToken, idUser);
	}

	public static void uploadDocumentoFrom(UploadService service, Documento documento, String accessToken) {
		service.uploadDocumento(documento, accessToken);
	}

	public static void uploadAdicionalFrom(UploadService service, Documento documento, String accessToken, int idUser) {
		service.uploadAdicional(documento, accessToken, idUser);
	}

	/**
	 * Sends a pending additional file, with its display name and guessed MIME type, to the
	 * borrador's additional-documents endpoint. Authenticated borradores use AdicionalCallback,
	 * which also handles 401 and 406 replies. Anonymous ones use an inline callback that fails the
	 * run on any error.
	 */
	public final void uploadAdicional(final Documento documento, String accessToken, int idUser) {

		if (cancelled) return;

		if (hasError) return;

		// For additionals, the file name holds the local path; it is the same value onHandleIntent
		// compares to skip repeats.
		File doc = new File(documento.getFileName());
		final TypedFile typedFile = new TypedFile("application/octet-stream", doc);

		TypedString nameString = new TypedString(documento.getName());
		TypedString typeFileString;

		String mimeType = AppUtils.getMimeTypeFromUrl(doc.getAbsolutePath());

		if (mimeType == null) typeFileString = new TypedString("application/octet-stream");
		else typeFileString = new TypedString(mimeType);

		if (!borrador.isAnonymous()) {
			AppUtils.getRestService(appContext).putDocumentoAdicional(accessToken, idUser, borrador.getId(), typeFileString, typedFile, nameString, AppUtils.getApiLanguage(appContext), new AdicionalCallback(this, documento, doc, idUser));
		} else {
			AppUtils.getRestService(appContext).putDocumentoAdicionalAnonimo(borrador.getIdLoc(), typeFileString, typedFile, nameString, AppUtils.getApiLanguage(appContext), new Callback<Void>() {

				@Override
				public void success(Void result, Response res) {

					onUploadSuccess(UploadService.this, documento, res, doc, true);
				}

				@Override
				public void failure(RetrofitError error) {
					failUpload(new StringBuilder().append("Retrofit upload: ").append(error.toString()).toString());
				}
			});
		}
	}
}
