/*
 * Callbacks that receive the task whose state changed, and for the progress methods also a
 * percentage; TaskManager posts its calls to them on the main thread.
 */
package com.fenreren.impl;

/**
 * Told of each change of a task's state.
 */
public interface NotificationListener {
	void onInstallFailed(ImplInfo task);

	void onCancel(ImplInfo task);

	void onInstalling(ImplInfo task);

	void onStart(ImplInfo task);

	void onInstalled(ImplInfo task);

	void onSuccess(ImplInfo task);

	void onStatusChanged(ImplInfo task, int progress);

	void onProgress(ImplInfo task, int progress);

	void onPause(ImplInfo task);

	void onError(ImplInfo task);
}
