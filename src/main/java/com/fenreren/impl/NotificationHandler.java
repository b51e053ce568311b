/*
 * Shows one system notification per download task and redraws it on every listener callback. On
 * construction it posts a notification for each task in queued, running, paused, success, error or
 * invalid-package status. Each redraw rebuilds the task's ActionInfo and fills one shared builder
 * with the task's message, texts and progress. It posts the result under an id taken from the task
 * URL's hash, so later calls replace that task's notification.
 */
package com.fenreren.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class NotificationHandler implements NotificationListener {
	private Context context;
	private NotificationCompat.Builder builder;

	private int notificationId = 101;
	private NotificationManager notificationManager;
	private int baseId = ImplInfo.STATUS_QUEUED | ImplInfo.STATUS_RUNNING | ImplInfo.STATUS_PAUSED
			| ImplInfo.STATUS_ERROR | ImplInfo.STATUS_INVALID_PACKAGE;

	private int clearMask = ~baseId;

	NotificationHandler(Context context) {
		this.context = context;

		// The statuses are ORed into one bit mask for TaskManager.
		List<ImplInfo> ImplInfoList = TaskManager.getInstance(this.context).getTasksByStatus(ImplInfo.STATUS_QUEUED
				| ImplInfo.STATUS_RUNNING | ImplInfo.STATUS_PAUSED | ImplInfo.STATUS_SUCCESS | ImplInfo.STATUS_ERROR
				| ImplInfo.STATUS_INVALID_PACKAGE);
		for (ImplInfo task : ImplInfoList) {
			showNotification(task);
		}

	}
	    
	private void showNotification(ImplInfo task) {
		ImplLog.debug("impl_notify", "impl info list count is :" + TaskManager.getInstance(this.context).getTaskCount(0xffff));

		// The builder and manager are created once and reused for every task.
		if (builder == null) {

			builder = new NotificationCompat.Builder(context);
			builder.setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false)
			.setSmallIcon(R.drawable.ic_launcher).setOnlyAlertOnce(true)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		
			this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		}

		// Rebuilds the texts and intent from the task's current status before they are shown.
		ImplInfo.ActionInfo ImplStatus = task.refreshState(context);

		// The title is the task's message, the body is the tertiary text with sizes, version and
		// time, and the subtext is the status line; progress is out of 100.
		builder.setContentTitle((CharSequence) task.getMessage()).setContentText((CharSequence) ImplStatus.getTertiaryText())
				.setSubText((CharSequence) ImplStatus.getSecondaryText())
				.setProgress(100, task.getProgressPercent(), false);

		ImplLog.debug("impl_notify", task.toString());

		PendingIntent contentIntent;
		// The builder is shared, so a task without an intent must clear the content intent, or it
		// would keep the previous task's intent.
		if (ImplStatus.getIntent() != null) {
			// The URL hash is both the request code and the notification id, so each task keeps
			// its own PendingIntent and notification. FLAG_UPDATE_CURRENT replaces the existing
			// PendingIntent's extras with those of the newest intent.
			contentIntent = PendingIntent.getActivity(context, task.getUrl().hashCode(),
					ImplStatus.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
		} else {
			builder.setContentIntent(null);
		}

		notificationManager.notify(task.getUrl().hashCode(), builder.build());
	}

	/**
	 * Every callback, including cancel, only redraws the notification for the task's current
	 * state.
	 */
	@Override
	public void onInstallFailed(ImplInfo task) {

		showNotification(task);

	}

	@Override
	public void onCancel(ImplInfo task) {
		showNotification(task);

	}

	@Override
	public void onInstalling(ImplInfo task) {

		showNotification(task);

	}

	@Override
	public void onStart(ImplInfo task) {

		showNotification(task);

	}

	@Override
	public void onInstalled(ImplInfo task) {

		showNotification(task);

	}

	@Override
	public void onSuccess(ImplInfo task) {
		showNotification(task);

	}

	@Override
	public void onStatusChanged(ImplInfo task, int progress) {
		showNotification(task);

	}

	@Override
	public void onProgress(ImplInfo task, int progress) {
		showNotification(task);

	}

	@Override
	public void onPause(ImplInfo task) {
		showNotification(task);

	}

	@Override
	public void onError(ImplInfo task) {

		showNotification(task);

	}
}
