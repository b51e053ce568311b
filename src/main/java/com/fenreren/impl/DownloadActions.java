/*
 * Maps a download task's status to what the UI shows and what a tap does, then carries out that
 * tap. updateTaskInfo fills the task's ActionInfo with an action type, three texts and an intent,
 * using the file's MIME type and, for package archives, the package manager. handleTaskAction
 * refreshes that info first, then either sends a start, pause or resume to TaskManager when the
 * type is TYPE_DEFAULT, or starts the stored intent for any other type. The two dispatch methods
 * skip the refresh and act on the type already stored. Helpers cover digests, size and date text,
 * launch and view intents, and the network type kept in default shared preferences.
 */
package com.fenreren.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.lidroid.xutils.util.MimeTypeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadActions {
	/**
	 * Lookup table for toHexString, indexed by 4-bit values from 0 to 15.
	 */
	static char[] HEX_CHARS = new char[] {};
	/**
	 * Preference key under which saveNetworkType stores "wifi", "mobile" or "none".
	 */
	public static final String NETWORK_KEY = "impl_network";
	
	// Hex digest of the file's contents, or null if it can't be computed.
	public static String computeFileDigest(File mFile) {
		String value = null;
		// Directories and missing paths skip hashing and return null.
		if (mFile.isFile()) {
			int len;
			byte buffer[] = new byte[1024];
			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("");
				try (FileInputStream in = new FileInputStream(mFile)) {
					// Feeds the file in 1024-byte chunks; read returns -1 at end of stream, and
					// only the len bytes actually read are hashed.
					while ((len = in.read(buffer, 0, 1024)) != -1) {
						digest.update(buffer, 0, len);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether obtaining the digest or reading the file, yields null
				// rather than a partial hash; try-with-resources has already closed the stream.
				return value;
			}
			// Reached only after the whole file has been read.
			value = toHexString(digest.digest());

		}
		return value;
	}
    
    /**
     * Formats epoch milliseconds with the given pattern in the device's default locale. A new
     * SimpleDateFormat per call avoids sharing an instance of that non-thread-safe class. A null
     * date throws when it is unboxed.
     */
    public static String formatTimestamp(String format, Long date) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(date));

	}

	/**
	 * Encodes the first 16 bytes as 32 characters, high nibble first; a shorter array throws and
	 * any bytes past 16 are ignored.
	 */
	private static String toHexString(byte[] bytes) {
		char[] hexChars = new char[32];
		int v;
		int index = 0;
		for (int j = 0; j < 16; j++) {
			// v is the signed byte widened to int, and masking with 0xF after the unsigned shift
			// keeps the index in 0..15 even for negative bytes: byte 0xAB (-85) gives indices 10
			// and then 11.
			v = bytes[j];
			hexChars[index++] = HEX_CHARS[v >>> 4 & 0xF];
			hexChars[index++] = HEX_CHARS[v & 0xF];
		}
		return new String(hexChars);
	}

    // Fills the task's action info (type, texts, intent) from its current state.
    static void updateTaskInfo(Context context, ImplInfo task) {
    	// Stores the application in AppContextHolder only when it holds none, leaving an existing
    	// one in place.
    	if (com.meltavex.appcore.AppContextHolder.getInstance().getApplication() == null) {
    		com.meltavex.appcore.AppContextHolder.getInstance().setApplication((android.app.Application) context.getApplicationContext());
    	}
        Resources res = context.getResources();
        String filePath;
    	String mimeType;
    	// A null task leaves everything untouched.
    	if (task != null) {
            // The ActionInfo is not reset here, so values from an earlier call, notably the
            // intent, persist unless a branch below overwrites them; the null-intent checks
            // further down therefore keep an older intent.
            ImplInfo.ActionInfo ImplStatus = task.getActionInfo();
            filePath = task.getFilePath();
            // A missing or empty final path falls back to the target path, so a MIME type can
            // still be found.
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                filePath = task.getTargetPath();
            }
            
            if (filePath != null && !TextUtils.isEmpty(filePath)) {

				// The MIME type is guessed from the path. With no path it is empty, which fails
				// every package-archive check below.
				mimeType = MimeTypeUtils.getMimeType(filePath);
			} else {

				mimeType = "";
			}

            // Each case sets the action type and the texts. Any type other than TYPE_DEFAULT makes
            // handleTaskAction start the intent instead of calling TaskManager.
            switch (task.getStatus()) {
                case ImplInfo.STATUS_WAITING:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_install));
                	ImplStatus.setSecondaryText(res.getString(R.string.download_status_waiting));
                	ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                case ImplInfo.STATUS_QUEUED:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_waiting));
                	ImplStatus.setSecondaryText(res.getString(R.string.download_status_waiting));
                	ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                case ImplInfo.STATUS_RUNNING:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_pause));
                	ImplStatus.setSecondaryText(res.getString(R.string.download_status_running));
                	ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                case ImplInfo.STATUS_PAUSED:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_resume));
                    // The fail reason chooses the status line: waiting for WLAN, waiting for a
                    // network, or a plain pause.
                    switch (task.getFailReason()) {
                        case ImplInfo.FAIL_REASON_WAITING_WLAN:
                            ImplStatus.setSecondaryText(res.getString(R.string.download_status_waiting_wlan));
                            break;
                        case ImplInfo.FAIL_REASON_WAITING_NETWORK:
                            ImplStatus.setSecondaryText(res.getString(R.string.download_status_waiting_network));
                            break;
                        default:
                            ImplStatus.setSecondaryText(res.getString(R.string.download_status_paused));
                    }
                    ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                case ImplInfo.STATUS_SUCCESS:
                	// Starts as an intent action; the archive checks below may change it back to a
                	// retry.
                	ImplStatus.setActionType(ImplInfo.STATUS_TERTIARY_ACTION);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_open));
                	ImplStatus.setSecondaryText(res.getString(R.string.download_status_success));
                    ImplStatus.setTertiaryText(Formatter.formatFileSize(context, task.getTotalBytes()));
               
                  // Package archives are parsed so the button can open the installed app. An
                  // archive of this app itself keeps the file-viewing intent set after this block.
                  if (filePath != null && "application/vnd.android.package-archive".equals(mimeType)) {
						PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(filePath,
								PackageManager.GET_ACTIVITIES);
						if (pInfo != null) {

							if (!pInfo.packageName.equals(context.getPackageName())) {
								ImplStatus.setActionType(ImplInfo.STATUS_TERTIARY_ACTION);
								// The launch intent is null when the package is not installed or
								// has no launcher activity, which is why the text then offers
								// install instead of open.
								ImplStatus.setIntent(getLaunchIntent(context, pInfo.packageName));
								if (ImplStatus.getIntent() == null) {
									ImplStatus.setPrimaryText(res.getString(R.string.action_install));
								} else {
									ImplStatus.setPrimaryText(res.getString(R.string.action_open));
								}
								// The version text replaces the size text set above.
								ImplStatus.setTertiaryText(String.format(res.getString(R.string.apk_version), pInfo.versionName));
							}

						} else {

							// An unparsable archive becomes a retry. TYPE_DEFAULT routes the tap
							// to TaskManager even though an intent is still filled in below.
							ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
							ImplStatus.setPrimaryText(res.getString(R.string.action_retry));
							ImplStatus.setSecondaryText(res.getString(R.string.download_status_invalid_package));
						}
					}
                   // Appends a '|' separator and task.getSize() formatted through formatTimestamp,
                   // for archives and other files alike.
                   ImplStatus.setTertiaryText(ImplStatus.getTertiaryText()+"|"+formatTimestamp("", task.getSize()));

					// Falls back to viewing the file itself through a FileProvider URI when no
					// launch intent was set.
					if (ImplStatus.getIntent() == null) {
						ImplStatus.setIntent(getOpenFileIntent(context, filePath, mimeType));
					}

                    break;
                case ImplInfo.STATUS_ERROR:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_retry));
                    switch (task.getFailReason()) {
                        // Only insufficient space gets its own message; every other reason shows
                        // the generic error.
                        case ImplInfo.FAIL_REASON_INSUFFICIENT_SPACE:
                            ImplStatus.setSecondaryText(res.getString(R.string.download_status_insufficient_space));
                            break;
                        default:
                            ImplStatus.setSecondaryText(res.getString(R.string.download_status_error));
                            break;
                    }
                    ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                case ImplInfo.STATUS_INVALID_PACKAGE:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_retry));
                	ImplStatus.setSecondaryText(res.getString(R.string.download_status_invalid_package));
                	ImplStatus.setTertiaryText(formatProgress(context, task.getDownloadedBytes(), task.getTotalBytes()));
                    break;
                // Installing and installed share one branch.
                case ImplInfo.STATUS_INSTALLING:
                case ImplInfo.STATUS_INSTALLED:
                	// An intent action type, so a tap opens the app or the file rather than
                	// restarting the download.
                	ImplStatus.setActionType(ImplInfo.STATUS_SECONDARY_ACTION);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_install));
                	ImplStatus.setSecondaryText(res.getString(R.string.install_status_installing));
                	ImplStatus.setTertiaryText(Formatter.formatFileSize(context, task.getTotalBytes()));
                	ImplStatus.setTertiaryText(ImplStatus.getTertiaryText()+"|"+formatTimestamp("", task.getSize()));
                	// Prefers launching the package named in the archive, unless it is this app.
                	if ("application/vnd.android.package-archive".equals(mimeType) && filePath != null) {
						PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(filePath,
								PackageManager.GET_ACTIVITIES);
						if (pInfo != null) {
							if (!pInfo.packageName.equals(context.getPackageName())) {
								ImplStatus.setIntent(getLaunchIntent(context, pInfo.packageName));
							}
						}
					}

					if (ImplStatus.getIntent() == null) {
						ImplStatus.setIntent(getOpenFileIntent(context, filePath, mimeType));
					}
                    break;
                // Compares three versions: errorCode as the wanted version, the installed app's
                // versionCode, and the downloaded archive's versionCode.
                case ImplInfo.STATUS_UPGRADE:                	
					try {
						// Throws NameNotFoundException when the package is not installed, which
						// lands in the catch below as an invalid-package retry.
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(task.getPackageName(),
								PackageManager.GET_ACTIVITIES);
						ImplStatus.setTertiaryText(String.format(res.getString(R.string.apk_version), pInfo.versionName));
							
						// Example: errorCode 12 with installed version 12 counts as up to date, so
						// the tap opens the app. With installed version 10 the code falls through
						// to the archive checks.
						if (task.getErrorCode() <= pInfo.versionCode) {
							ImplStatus.setActionType(ImplInfo.STATUS_TERTIARY_ACTION);
							ImplStatus.setPrimaryText(res.getString(R.string.action_open));
							ImplStatus.setSecondaryText(res.getString(R.string.install_status_success));
							ImplStatus.setIntent(getLaunchIntent(context, task.getPackageName()));
						} else {
							// Without a downloaded file, the only action offered is to fetch the
							// upgrade.
							if (filePath != null && !TextUtils.isEmpty(filePath)) {
								ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
								ImplStatus.setPrimaryText(res.getString(R.string.action_upgrade));
		                        
								PackageInfo pack = context.getPackageManager().getPackageArchiveInfo(filePath,
										PackageManager.GET_ACTIVITIES);
								if (pack != null) {
									int versionCode = pack.versionCode;

									// Example: an archive at version 10 over installed version 10
									// is no newer, so the upgrade download is offered again. An
									// archive at 12 over installed 10 offers to install the file.
									if (versionCode <= pInfo.versionCode) {
										ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
										ImplStatus.setPrimaryText(res.getString(R.string.action_upgrade));

									} else {
										ImplStatus.setActionType(ImplInfo.STATUS_SECONDARY_ACTION);
										ImplStatus.setPrimaryText(res.getString(R.string.action_install));
										ImplStatus.setIntent(getOpenFileIntent(context, filePath, mimeType));

									}
								} else {
									// An unreadable archive still shows the upgrade button, and
									// the action type stays TYPE_DEFAULT from above. The secondary
									// text is left unchanged in the other upgrade branches.
									ImplStatus.setPrimaryText(res.getString(R.string.action_upgrade));
									ImplStatus.setSecondaryText(res.getString(R.string.install_status_success));
								}

							} else {
								ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
								ImplStatus.setPrimaryText(res.getString(R.string.action_upgrade));

							}

						}
					    } catch (Exception e) {
						e.printStackTrace();
						// Any exception in the block, not only a missing package, becomes a retry
						// with the total size as tertiary text.
						ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
						ImplStatus.setPrimaryText(res.getString(R.string.action_retry));
						ImplStatus.setSecondaryText(res.getString(R.string.download_status_invalid_package));
						ImplStatus.setTertiaryText(Formatter.formatFileSize(context, task.getTotalBytes()));
					}
					// Runs after both the try and the catch, appending to either the version text
					// or the size text.
					ImplStatus.setTertiaryText(ImplStatus.getTertiaryText()+"|"+formatTimestamp("", task.getSize()));
		            break;
                // Install failure offers retry, which handleTaskAction turns into a fresh
                // startTask.
                case ImplInfo.STATUS_INSTALL_FAILED:
                	ImplStatus.setActionType(ImplInfo.TYPE_DEFAULT);
                	ImplStatus.setPrimaryText(res.getString(R.string.action_retry));
                	ImplStatus.setSecondaryText(res.getString(R.string.install_status_failed));
                	ImplStatus.setTertiaryText(Formatter.formatFileSize(context, task.getTotalBytes()));
                	ImplStatus.setTertiaryText(ImplStatus.getTertiaryText()+"|"+formatTimestamp("", task.getSize()));
                    break;
            }
        }
    }
    /**
     * Returns "downloaded/total" as two human-readable sizes joined by a slash. Returns an empty
     * string when the total is zero or negative.
     */
    public static String formatProgress(Context context, long now, long total) {
        StringBuffer buf = new StringBuffer();
        if (total > 0) {
        	buf.append(Formatter.formatFileSize(context, now));
            buf.append("/");
            buf.append(Formatter.formatFileSize(context, total));
        }
        return buf.toString();
    }
    /**
     * Handles a tap on the task. It refreshes the action info first so the decision uses the
     * current status. The task must not be null: updateTaskInfo tolerates null, but the action
     * info is read right after it.
     */
    public static void handleTaskAction(Context context, ImplInfo task, TaskCallback callback) {
    	TaskManager taskManager = TaskManager.getInstance(context.getApplicationContext());
        updateTaskInfo(context, task);
        ImplInfo.ActionInfo ImplStatus = task.getActionInfo();
        int actionType = ImplStatus.getActionType();
        if (ImplInfo.TYPE_DEFAULT == actionType) {        	
        // Records the current network type in preferences before any download command is sent.
        checkNetworkState(context);
        switch (task.getStatus()) {
            case ImplInfo.STATUS_RUNNING:
                taskManager.pauseTask(task);
                break;
            case ImplInfo.STATUS_PAUSED:
                // A task paused while waiting for a network only shows a toast through
                // VdsAgent.showToast, and resuming is skipped.
                if (ImplInfo.FAIL_REASON_WAITING_NETWORK == task.getFailReason()) {
                    Toast toast = Toast.makeText(context, R.string.network_disable_toast, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    break;
                }
                taskManager.resumeTask(task, callback);
                break;
            // Queued tasks ignore the tap.
            case ImplInfo.STATUS_QUEUED:
                break;
            default:
            	// Every other status, such as waiting, error, invalid package, upgrade or install
            	// failed, starts the task again. The arguments come from the task's own fields,
            	// with true as the seventh argument.
            	taskManager.startTask(
						task,
						task.getOpenUrl(),
						task.getMessage(), task.getIconUrl(),
                        task.getTargetPath(), task.getExtra(), true, callback);
                break;
        }} else {
        	// Any non-default action type hands the tap to the intent chosen by updateTaskInfo.
        	startActionIntent(context, ImplStatus);
        }
    }
    
    /**
     * Returns the package's launcher intent, or null when the package is not installed or has no
     * launcher activity. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context
     * such as the application context or a notification.
     */
    public static Intent getLaunchIntent(Context mContext, String packageName) {
		Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		return launchIntent;
	}
    
    /**
     * Builds an ACTION_VIEW intent for the file using a FileProvider content URI. The authority is
     * the package name plus ".fileprovider" and must match a provider declared in the manifest.
     * getUriForFile throws IllegalArgumentException for files outside the provider's configured
     * paths.
     */
    public static Intent getOpenFileIntent(Context mContext,
			String localUrl, String mimeType) {
		String file_authority = mContext.getPackageName() + ".fileprovider";
		File downloadFile = new File(localUrl);
		Uri downloadFileUri = null;
		Intent openFileIntent = null;
		downloadFileUri = FileProvider.getUriForFile(mContext, file_authority,
				downloadFile); // 授权路径
		if (downloadFileUri != null) {
			openFileIntent = new Intent(Intent.ACTION_VIEW);
			openFileIntent.setDataAndType(downloadFileUri, mimeType);
			// Grants the receiving app read access to the content URI; without this grant it
			// cannot open the file.
			openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		return openFileIntent;
	}
    /**
     * Starts or resumes a task with caller-supplied fields, using the action type already stored
     * rather than refreshing it. Paused tasks resume. Running, installing, installed, queued and
     * upgrade tasks are left alone. Any other status starts with true as the seventh argument, and
     * non-default action types do nothing.
     */
    public static void dispatchAction(Context context, ImplInfo task, String title, String extra,
                                      String thumbnail,
                                      String destination, String metadata, TaskCallback callback) {
        int actionType = task.getActionInfo().getActionType();
        if (ImplInfo.TYPE_DEFAULT == actionType) {
        TaskManager taskManager = TaskManager.getInstance(context.getApplicationContext());
        switch (task.getStatus()) {
            case ImplInfo.STATUS_PAUSED:
            	taskManager.resumeTask(task, callback);
                break;
            case ImplInfo.STATUS_RUNNING:
            case ImplInfo.STATUS_INSTALLING:
            case ImplInfo.STATUS_INSTALLED:
            case ImplInfo.STATUS_QUEUED:
            case ImplInfo.STATUS_UPGRADE:
                break;
            default:
            	taskManager.startTask(task, title, extra, thumbnail, destination, metadata, true, callback);
                break;
        }
     }
    }
    /**
     * Works like dispatchAction, except that an upgrade task is started rather than ignored, and
     * startTask gets false as its seventh argument.
     */
    public static void dispatchActionQuietly(Context context, ImplInfo task, String title, String extra,
                                             String thumbnail,
                                             String destination, String metadata, TaskCallback callback) {
        int actionType = task.getActionInfo().getActionType();
        
        if (ImplInfo.TYPE_DEFAULT == actionType) {
        TaskManager taskManager = TaskManager.getInstance(context.getApplicationContext());
        switch (task.getStatus()) {
            case ImplInfo.STATUS_PAUSED:
            	taskManager.resumeTask(task, callback);
                break;
            case ImplInfo.STATUS_RUNNING:
            case ImplInfo.STATUS_INSTALLING:
            case ImplInfo.STATUS_INSTALLED:
            case ImplInfo.STATUS_QUEUED:
                break;
            default:
            	taskManager.startTask(task, title, extra, thumbnail, destination, metadata, false, callback);
                break;
        }
    }
    }
    
	/**
	 * Starts the stored intent whatever the action type, since the switch has only a default
	 * branch. Returns false when startActivity throws, for example ActivityNotFoundException when
	 * no app handles the intent.
	 */
	public static boolean startActionIntent(Context context,
			ImplInfo.ActionInfo is) {

		boolean handled = true;
		int status = is.getActionType();
		Intent intent = is.getIntent();

		switch (status) {

		default:
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}
			break;
			
		}
		return handled;

	}
    
	/**
	 * Stores the active network as "wifi", "mobile" or "none" under NETWORK_KEY.
	 */
	public static void checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
          
			// Written first, so any other network type, or a failure below, leaves "none" stored.
			// With no active network the info is null, and the exception from getType is caught
			// after this write.
			saveNetworkType(context, "none");
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:

				saveNetworkType(context, "wifi");
				break;
			case ConnectivityManager.TYPE_MOBILE:

				saveNetworkType(context, "mobile");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which maps to false.
	 */
	public static boolean isPackageInstalled(Context context,
			String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;

		try {
			pm.getApplicationInfo(packagename, 0);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * commit writes synchronously and returns whether the new value reached persistent storage.
	 */
	public static boolean saveNetworkType(Context context, String ntype) {


		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		e.putString(NETWORK_KEY, ntype);

		return e.commit();
	}
	
	/**
	 * Returns "none" when no value has been saved yet.
	 */
	public static String getSavedNetworkType(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(NETWORK_KEY, "none");
	}
}
