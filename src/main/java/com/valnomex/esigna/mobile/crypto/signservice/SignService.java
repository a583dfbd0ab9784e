/*
 * Runs signing tasks one at a time as an Android service and shows their progress as a foreground
 * notification. It tries to hold a partial wake lock from onCreate to onDestroy. A QueueTask adds
 * an EventDispatcher to taskQueue, and when that task is the only entry, the queue starts.
 * startNextTask attaches taskListener to the head task and calls reset on it. When the listener
 * reports a result or an error, finishTask polls the head, detaches the listener and moves to the
 * next task. Once the queue is empty, a success or failure notification replaces the foreground
 * one, and the counters and status are cleared.
 */
package com.valnomex.esigna.mobile.crypto.signservice;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import dnie.signservice.AppStrings;
import dnie.signservice.Drawables;
import dnie.signservice.EventDispatcher;
import app.cert.callbacks.ResponseCallback;
import app.fingerprint.api.Logger;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SignService extends Service {

	/** The wake lock. */
	public PowerManager.WakeLock wakeLock;

	/** The status. */
	public int status = 0;
	/**
	 * Class name of the activity that the notifications open. When it is null, the content intent
	 * has no target class.
	 */
	public String callerClassName;
	public NotificationCompat.Builder notificationBuilder;
	public NotificationManager notificationManager;

	public static ExecutorService executor;

	/**
	 * Ordered by EventDispatcher's natural ordering, not by insertion. startNextTask runs the head
	 * and finishTask removes the head, and every access locks on this queue.
	 */
	public final Queue<EventDispatcher> taskQueue = new PriorityBlockingQueue<EventDispatcher>();

	/**
	 * Counts tasks added since the last clearQueue; finishedTasks below counts completions. Both
	 * appear here only in log lines.
	 */
	public int totalTasks;

	public int finishedTasks;

	/**
	 * Lets a bound client in the same process get this service instance directly.
	 */
	public class SignBinder extends Binder {
		public SignService getService() {
			return SignService.this;
		}
	}

	public class QueueTask implements Runnable {

		public EventDispatcher task;

		public QueueTask(EventDispatcher task) {
			this.task = task;
		}

		@Override
		public void run() {
			// The add and the size check share one lock, so only the add that leaves exactly one
			// entry starts the queue. Later tasks wait until finishTask calls startNextTask.
			synchronized (taskQueue) {
				totalTasks++;
				taskQueue.add(task);
				Logger.debug("SignService", "added to queue: " + totalTasks);
				if (taskQueue.size() == 1) {
					showProgress(0, 0);
					startNextTask();
				}
			}
		}
	}

	/**
	 * Creates the cached thread pool on the first call and returns that same pool afterwards.
	 */
	public static ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	/**
	 * One listener shared by all tasks. startNextTask attaches it to the head and finishTask
	 * removes it, so it hears only from the running task.
	 */
	public ResponseCallback taskListener = new ResponseCallback() {

		@Override
		public void onResponse(JSONObject object) {
			Logger.debug("SignService", "onTaskSignSuccess");
			try {
				// A result of -1 marks the batch failed, and so does a response with no int
				// result, because getInt throws. Other values leave status unchanged, so one
				// failure lasts until clearQueue.
				if (object.getInt("result") == -1) {
					status = -1;
				}
			} catch (JSONException e) {
				status = -1;
				Logger.logException("DNIeLibrary", e);
			}
			finishTask(SignService.this);
		}

		@Override
		public void showMessage(String message) {
			Logger.debug("SignService", "onTaskSignError");
			// An error counts as a failure but still moves the queue on.
			status = -1;
			finishTask(SignService.this);
		}

		@Override
		public void updateProgress(int progress, int max) {
			Logger.debug("SignService", "onProgressChanged " + progress + " / " + max);
			showProgress(progress, max);
		}

	};

	/**
	 * Removes the finished head and its listener under the lock. It then resets the notification
	 * to an indeterminate bar and starts the next task, or posts the finish notification when none
	 * remain.
	 */
	public static void finishTask(SignService service) {
		synchronized (service.taskQueue) {
			EventDispatcher task = service.taskQueue.poll();
			task.listeners.remove(service.taskListener);
		}
		service.finishedTasks++;
		Logger.debug("SignService", "processFinish: " + service.finishedTasks + " / " + service.totalTasks);
		service.showProgress(0, 0);
		service.startNextTask();

	}

	public final PendingIntent createContentIntent() {
		Intent destinationIntent = new Intent();
		if (callerClassName != null) {
			destinationIntent.setClassName(getApplicationContext(), callerClassName);
		}
		destinationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 100 with FLAG_UPDATE_CURRENT keeps a single PendingIntent that always
		// carries the latest intent. FLAG_IMMUTABLE satisfies Android 12's requirement to state
		// mutability. A null callerClassName leaves the intent without a component.
		return PendingIntent.getActivity(getApplicationContext(), 100, destinationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void initNotification() {
		// Creates the manager and builder only once. showFinishNotification and the pre-Android 8
		// progress path both reuse this builder.
		if (notificationBuilder == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The progress notifications' channel, which showProgress creates on Android 8 and later.
			notificationBuilder = new NotificationCompat.Builder(this, "com.valnomex.esigna.mobile.crypto.signservice");
		}
	}

	public void startNextTask() {
		synchronized (taskQueue) {
			if (!taskQueue.isEmpty()) {
				EventDispatcher next = taskQueue.peek();

				// A new dispatcher may have no listener list yet, so the list is created before
				// adding the listener.
				if (next.listeners == null) {
					next.listeners = new ArrayList<>();
				}
				next.listeners.add(taskListener);

				Logger.debug("SignService", "initSign()");
				// Calling reset on the head is the only start signal this service gives a task.
				// Its outcome comes back through taskListener.
				next.reset();

			} else {
				// The queue is empty, so the final notification is posted, and that also clears
				// the counters and status.
				showFinishNotification();
				Logger.debug("SignService", "Fin de la cola");
			}
		}
	}

	/**
	 * Counters and status are reset outside the lock; only the queue itself is cleared under it.
	 */
	public final void clearQueue() {
		status = 0;
		totalTasks = 0;
		finishedTasks = 0;
		synchronized (taskQueue) {
			taskQueue.clear();
		}
	}

	public void showFinishNotification() {
		// Leaves the foreground state and removes the progress notification before the result is
		// posted.
		stopForeground(true);

		String title;
		String content;
		int icon;
		if (status == -1) {
			title = getString(AppStrings.titulo_notif_fail);
			content = getString(AppStrings.desc_notif_fail);
			icon = Drawables.ic_stat_action_report_problem;
		} else {
			title = getString(AppStrings.titulo_notif_ok);
			content = getString(AppStrings.desc_notif_ok);
			icon = Drawables.ic_stat_action_done;
		}
		initNotification();

		// Instances Bitmap
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), Drawables.ic_large_notification);

		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(content);
		notificationBuilder.setTicker(title);
		notificationBuilder.setContentIntent(createContentIntent());
		notificationBuilder.setSmallIcon(icon);
		// Add bitmap
		notificationBuilder.setLargeIcon(mBitmap);
		// Hides any progress bar left on the shared builder by the pre-Android 8 progress path.
		notificationBuilder.setProgress(0, 0, false);
		notificationBuilder.setAutoCancel(true);
		// Uses the same id as the pre-Android 8 foreground notification, so on those versions it
		// replaces the progress entry.
		notificationManager.notify(AppStrings.sign_service_started, notificationBuilder.build());

		clearQueue();
	}

	/**
	 * When max > 0 the bar is determinate: progress 3 with max 10 fills 30%. A max of 0 or less
	 * shows an indeterminate bar. On Android 8 and later, each call registers the channel again,
	 * which adds no duplicate, builds a new builder and uses foreground id 2.
	 */
	public void showProgress(int progress, int max) {
		// Instanciamos Bitmap
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), Drawables.ic_large_notification);
		String NOTIFICATION_CHANNEL_ID = "com.valnomex.esigna.mobile.crypto.signservice";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {


			String channelName = "SignService";
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
			if (max > 0) {
				notificationBuilder.setProgress(max, progress, false);
			} else {
				notificationBuilder.setProgress(0, 0, true);
			}
			notificationBuilder.setOngoing(true);
			notificationBuilder.setContentIntent(createContentIntent());
			notificationBuilder.setSmallIcon(Drawables.ic_stat_notification);
			// Add bitmap
			notificationBuilder.setLargeIcon(mBitmap);
			notificationBuilder.setContentTitle(getString(AppStrings.titulo_notif));
			notificationBuilder.setContentText(getString(AppStrings.desc_notif));
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
			startForeground(2, notificationBuilder.build());


		} else {
			initNotification();
			notificationBuilder.setContentTitle(getString(AppStrings.titulo_notif));
			notificationBuilder.setContentText(getString(AppStrings.desc_notif));
			notificationBuilder.setTicker(getString(AppStrings.titulo_notif));
			notificationBuilder.setContentIntent(createContentIntent());
			notificationBuilder.setSmallIcon(Drawables.ic_stat_notification);
			// Add bitmap
			notificationBuilder.setLargeIcon(mBitmap);


			if (max > 0) {
				notificationBuilder.setProgress(max, progress, false);
			} else {
				notificationBuilder.setProgress(0, 0, true);
			}
			Notification notification = notificationBuilder.build();
			// These flags replace the builder's flags and keep the progress notification from
			// being swiped away.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			startForeground(AppStrings.sign_service_started, notification);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("SignService", "onBind");
		// The binder only hands out this service (getService).
		return new SignBinder();
	}

	@Override
	public void onCreate() {

		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off. It is taken without a
			// timeout, so it stays held until onDestroy. If acquiring fails, the service continues
			// without it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
			wakeLock.acquire();

		} catch (Exception e) {
			Logger.logException("DNIeLibrary", e);
			Logger.error("Sign service -> onCreate()", "Error acquiring locks: " + e.toString());
		}
		Logger.debug("SignService", "onCreate");
		super.onCreate();
		// Starts each service instance with an empty queue, zeroed counters and a success status.
		clearQueue();

	}

	@Override
	public void onDestroy() {
		try {
			// The exception is caught because wakeLock stays null if onCreate failed to create it.
			wakeLock.release();
		} catch (Exception e) {
			Logger.logException("DNIeLibrary", e);

		}
		super.onDestroy();
	}

}
