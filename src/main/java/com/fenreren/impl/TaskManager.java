/*
 * Process-wide download manager. Tasks are kept in start order, keyed by URL, and each run
 * downloads on a cached thread pool, with every state change posted to the main thread for the
 * NotificationHandler. startTask registers a task and downloads it from zero. pauseTask flags the
 * task's HttpHandler so that the download loop stops after its current chunk, and resumeTask runs
 * a paused task again. The tasks map and lastCreateTime are guarded by this object's monitor,
 * while the task objects are changed from the download threads without it.
 */
package com.fenreren.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download tasks, one per URL. Each download runs on a background thread into "<target>.tmp",
 * which becomes the target when complete; a resumable task continues from the bytes it has. The
 * NotificationHandler hears every change on the main thread.
 */
public class TaskManager {
	/**
	 * Singleton, created on first use inside getInstance's lock.
	 */
	private static TaskManager instance;

	private final Context context;
	/**
	 * Keyed by URL, so starting a task whose URL is already known replaces that entry;
	 * LinkedHashMap keeps start order for the status queries.
	 */
	private final Map<String, ImplInfo> tasks = new LinkedHashMap<String, ImplInfo>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private NotificationListener listener;
	/**
	 * The last create time handed out, used to keep create times strictly increasing.
	 */
	private long lastCreateTime;

	private TaskManager(Context context) {
		// Keeps the application context, so the singleton never holds on to the activity that
		// first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized TaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new TaskManager(context);
			// The listener is set only here, so every task notification goes to this one
			// NotificationHandler.
			instance.listener = new NotificationHandler(instance.context);
		}
		return instance;
	}

	/** The known task for that URL, or a new one that is not known until it starts. */
	public synchronized ImplInfo getTask(String url, String targetPath, int scope) {
		ImplInfo task = tasks.get(url);
		if (task == null) {
			task = new ImplInfo().setUrl(url);
			task.setTargetPath(targetPath);
		}
		return task;
	}

	public void startTask(ImplInfo task, String url, String message, String iconUrl, String targetPath,
			String extra, boolean notify, TaskCallback callback) {
		// The downloaded count is reset and any leftover .tmp file is deleted below, so a started
		// task always downloads from byte zero, even when it is resumable.
		task.setUrl(url).setMessage(message).setIconUrl(iconUrl).setExtra(extra);
		task.setTargetPath(targetPath);
		task.setNotify(notify);
		task.setDownloadedBytes(0);
		synchronized (this) {
			if (task.getCreateTime() == 0) {
				// Create times serve as unique ids for removeTasks. Two tasks started at
				// millisecond 5000 get 5000 and 5001, and a task started again keeps its first
				// time.
				lastCreateTime = Math.max(lastCreateTime + 1, System.currentTimeMillis());
				task.setCreateTime(lastCreateTime);
			}
			tasks.put(url, task);
		}
		new File(targetPath + ".tmp").delete();
		run(task);
	}

	public void pauseTask(ImplInfo task) {
		// Only sets the cancel flag; the download thread sees it after its next chunk is written
		// and then records the pause. A task that never ran has no handler and is left as it is.
		if (task.getFileHandler() != null) {
			task.getFileHandler().cancel();
		}
	}

	public void resumeTask(ImplInfo task, TaskCallback callback) {
		// Only a paused task is run again. run installs a new handler, replacing the cancelled
		// one, and download continues from the length of the .tmp file when the task is resumable.
		if (task.getStatus() == ImplInfo.STATUS_PAUSED) {
			run(task);
		}
	}

	public void removeTasks(List<Long> createTimes, boolean deleteFiles) {
		List<ImplInfo> removed = new ArrayList<ImplInfo>();
		// Matching tasks are taken out of the map under the lock; pausing, deleting files and the
		// cancel notice then happen outside it.
		synchronized (this) {
			for (ImplInfo task : new ArrayList<ImplInfo>(tasks.values())) {
				if (createTimes.contains(task.getCreateTime())) {
					tasks.remove(task.getUrl());
					removed.add(task);
				}
			}
		}
		for (ImplInfo task : removed) {
			pauseTask(task);
			if (deleteFiles && task.getTargetPath() != null) {
				new File(task.getTargetPath()).delete();
				new File(task.getTargetPath() + ".tmp").delete();
			}
			notify(task, EVENT_CANCEL, 0);
		}
	}

	public synchronized List<ImplInfo> getTasksByStatus(int mask) {
		List<ImplInfo> result = new ArrayList<ImplInfo>();
		for (ImplInfo task : tasks.values()) {
			// Statuses are tested as bit flags, so one mask can combine several statuses; a mask
			// of 0 matches nothing.
			if ((task.getStatus() & mask) != 0) {
				result.add(task);
			}
		}
		return result;
	}

	public int getTaskCount(int mask) {
		return getTasksByStatus(mask).size();
	}

	private void run(final ImplInfo task) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		task.setFileHandler(handler);
		// Status and fail reason are reset before the start notice, so a task run again no longer
		// shows its earlier error.
		task.setStatus(ImplInfo.STATUS_RUNNING).setFailReason(ImplInfo.FAIL_REASON_NONE);
		notify(task, EVENT_START, 0);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(task, handler);
			}
		});
	}

	private void download(ImplInfo task, HttpHandler<File> handler) {
		File target = new File(task.getTargetPath());
		File part = new File(task.getTargetPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			// The bytes already in the .tmp file are asked for again with a Range header only for
			// resumable tasks; for example, 1000 bytes on disk asks for "bytes=1000-".
			long have = task.isResumable() && part.exists() ? part.length() : 0;
			connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (have > 0) {
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = connection.getResponseCode();
			// A 200 means the server sent the whole file, so the count restarts at zero and the
			// file is overwritten. A 206 keeps the offset, and any other code is an error.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			long length = connection.getContentLength();
			// Without a Content-Length the total stays 0 until the download completes. Otherwise
			// it is the offset plus the reply length; for example, 1000 + 4000 = 5000.
			task.setTotalBytes(length < 0 ? 0 : have + length);
			task.setDownloadedBytes(have);
			target.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			// Appends only when a partial download is being continued.
			FileOutputStream out = new FileOutputStream(part, have > 0);
			try {
				byte[] buffer = new byte[16 * 1024];
				int n;
				int percent = task.getProgressPercent();
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					task.setDownloadedBytes(task.getDownloadedBytes() + n);
					// The cancel check comes after the chunk is written and counted, so the .tmp
					// file matches downloadedBytes for a later resume.
					if (handler.isCancelled()) {
						task.setStatus(ImplInfo.STATUS_PAUSED);
						notify(task, EVENT_PAUSE, 0);
						return;
					}
					// A progress notice is posted only when the percentage changes, not for every
					// chunk.
					if (task.getProgressPercent() != percent) {
						percent = task.getProgressPercent();
						notify(task, EVENT_PROGRESS, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (task.getTotalBytes() == 0) {
				task.setTotalBytes(task.getDownloadedBytes());
			}
			// The finished .tmp file replaces any existing target: the target is deleted, then the
			// .tmp file is renamed. If either step fails, it is reported as an I/O error.
			if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
			task.setFilePath(target.getPath());
			task.setSize(System.currentTimeMillis());
			task.setStatus(ImplInfo.STATUS_SUCCESS);
			notify(task, EVENT_SUCCESS, 100);
		} catch (IOException e) {
			ImplLog.debug("impl_task", task.getUrl() + ": " + e);
			// The insufficient-space reason is set only when the target directory has no usable
			// space left; other failures keep FAIL_REASON_NONE from run.
			if (target.getParentFile() != null && target.getParentFile().getUsableSpace() == 0) {
				task.setFailReason(ImplInfo.FAIL_REASON_INSUFFICIENT_SPACE);
			}
			task.setStatus(ImplInfo.STATUS_ERROR);
			notify(task, EVENT_ERROR, 0);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static final int EVENT_START = 0;
	private static final int EVENT_PROGRESS = 1;
	private static final int EVENT_SUCCESS = 2;
	private static final int EVENT_ERROR = 3;
	private static final int EVENT_PAUSE = 4;
	private static final int EVENT_CANCEL = 5;

	private void notify(final ImplInfo task, final int event, final int progress) {
		// Tasks with notify off get no callbacks at all, cancel included. Otherwise the event is
		// posted to the main looper, and any event value other than the first five becomes
		// onCancel.
		if (!task.isNotify()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case EVENT_START:
					listener.onStart(task);
					break;
				case EVENT_PROGRESS:
					listener.onProgress(task, progress);
					break;
				case EVENT_SUCCESS:
					listener.onSuccess(task);
					break;
				case EVENT_ERROR:
					listener.onError(task);
					break;
				case EVENT_PAUSE:
					listener.onPause(task);
					break;
				default:
					listener.onCancel(task);
					break;
				}
			}
		});
	}
}
