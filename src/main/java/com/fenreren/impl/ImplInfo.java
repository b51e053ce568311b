/*
 * Describes a download task as a row of an xUtils database table: its source, paths, status,
 * progress and package details. It also carries an in-memory ActionInfo describing the button
 * texts, action type and intent for the current status. Each nonzero status value is a single bit,
 * so several can be ORed into one mask. DownloadActions.updateTaskInfo writes the ActionInfo from
 * the task's fields, and getState and refreshState trigger it. Most setters return the task so
 * calls can be chained.
 */
package com.fenreren.impl;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

@Table(name = "ImplInfo")
public class ImplInfo {
    /**
     * Each nonzero status is a distinct bit; for example, QUEUED|RUNNING|PAUSED is 0x7. WAITING is
     * zero and adds no bit to a mask.
     */
    public static final int STATUS_WAITING = 0x0;
    public static final int STATUS_QUEUED = 0x1;
    public static final int STATUS_RUNNING = 0x2;
    public static final int STATUS_PAUSED = 0x4;
    public static final int STATUS_SUCCESS = 0x8;
    public static final int STATUS_ERROR = 0x10;
    public static final int STATUS_INVALID_PACKAGE = 0x100;
    public static final int STATUS_INSTALLING = 0x200;
    public static final int STATUS_INSTALLED = 0x400;
    public static final int STATUS_UPGRADE = 0x800;
    public static final int STATUS_INSTALL_FAILED = 0x1000;
    /**
     * TYPE_SIMPLE, TYPE_DEFAULT and STATUS_PRIMARY_ACTION all equal 1. DownloadActions treats
     * action type 1 as a TaskManager command and any other value as an intent to start.
     */
    public static final int TYPE_SIMPLE = 0x1;
    public static final int TYPE_DEFAULT = 0x1;
    /**
     * Reasons a task stopped; updateTaskInfo shows specific messages for 2, 3 and 4.
     */
    public static final int FAIL_REASON_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int FAIL_REASON_WAITING_NETWORK = 2;
    public static final int FAIL_REASON_WAITING_WLAN = 3;
    public static final int FAIL_REASON_INSUFFICIENT_SPACE = 4;
    /**
     * Values for ActionInfo's action type. Types 2 and 3 make a tap start the stored intent.
     */
    public static final int STATUS_PRIMARY_ACTION = 1;
    public static final int STATUS_SECONDARY_ACTION = 2;
    public static final int STATUS_TERTIARY_ACTION = 3;
    private String url = null;
    private String packageName = null;
    private int status = 0;
    private int failReason = 0;
    private String openUrl = null;
    private String iconUrl = null;
    private String message = null;
    private String title = null;
    /**
     * Passed to formatTimestamp as epoch milliseconds when the status texts are built.
     */
    private long size = 0L;
    /**
     * Compared with the installed versionCode for STATUS_UPGRADE tasks.
     */
    private int errorCode = 0;
    private boolean resumable = false;
    private boolean silent = false;
    private String filePath;
    private String targetPath;
    private String extra = null;
    private String secondaryExtra = null;
    /**
     * Transient fields are not table columns, so the HTTP handler and the action info exist only
     * in memory.
     */
    @Transient
    private HttpHandler<File> fileHandler;
    private HttpHandler.ProgressCallback progressCallback;
    /**
     * These two values drive the progress text and getProgressPercent.
     */
    private long downloadedBytes;
    private long totalBytes;
    private boolean verified;
    private boolean notify;
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Created with the task and rebuilt on demand from its fields.
     */
    @Transient
    private ActionInfo actionInfo = new ActionInfo();
    private boolean visible = true;

    /**
     * Rebuilds the info only while it is not marked ready; the constructor and reset leave ready
     * false.
     */
    public ActionInfo getState(Context context) {
        if (!this.actionInfo.ready)
            DownloadActions.updateTaskInfo(context, this);
        return actionInfo;
    }

    public ImplInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public ImplInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImplInfo setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileHandler(HttpHandler<File> fileHandler) {
        this.fileHandler = fileHandler;
    }

    public void setProgressCallback(HttpHandler.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Rebuilds the info on every call, unlike getState; NotificationHandler calls it before each
     * notification.
     */
    public ActionInfo refreshState(Context context) {
        DownloadActions.updateTaskInfo(context, this);
        return this.actionInfo;
    }

    public ImplInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ImplInfo setFailReason(int failReason) {
        this.failReason = failReason;
        return this;
    }

    public ImplInfo setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public ImplInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public ImplInfo setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
        return this;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ImplInfo setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getFailReason() {
        return failReason;
    }

    public ImplInfo setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getPackageName() {
        return packageName;
    }

    public ImplInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public ImplInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public ImplInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ImplInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ImplInfo setSecondaryExtra(String secondaryExtra) {
        this.secondaryExtra = secondaryExtra;
        return this;
    }

    public long getSize() {
        return size;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getExtra() {
        return extra;
    }

    public String getSecondaryExtra() {
        return secondaryExtra;
    }

    public HttpHandler<File> getFileHandler() {
        return fileHandler;
    }

    public HttpHandler.ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public String toString() {
        // Joins the message, callback, status code and percent, for example
        // "ImplInfo:title,null,2,25%".
        return "ImplInfo:" + message + "," + progressCallback + "," + status + "," + getProgressPercent() + "%";
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isNotify() {
        return notify;
    }

    /**
     * Integer percent computed in long arithmetic and truncated: 512 of 2048 gives 25, and 999 of
     * 1000 gives 99. A zero or negative total gives 0.
     */
    public int getProgressPercent() {
        return totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Inner class, so each instance is tied to one ImplInfo. DownloadActions fills it, and the
     * texts and type are read back through the getters.
     */
    public class ActionInfo {
        private int actionType;
        private String primaryText;
        private String secondaryText;
        private String tertiaryText;
        private Intent intent;
        private boolean ready;

        public ActionInfo() {
            super();
            this.reset();
        }

        /**
         * Restores a TYPE_DEFAULT action with empty texts, no intent and ready set to false.
         */
        public void reset() {
            this.actionType = ImplInfo.TYPE_DEFAULT;
            this.primaryText = "";
            this.secondaryText = "";
            this.tertiaryText = "";
            this.intent = null;
            this.ready = false;
        }

        public void setActionType(int mode) {
            this.actionType = mode;
        }

        public void setIntent(Intent texta) {
            this.intent = texta;
        }

        public void setPrimaryText(String text) {
            this.primaryText = text;
        }

        public int getActionType() {
            return this.actionType;
        }

        public void setSecondaryText(String textb) {
            this.secondaryText = textb;
        }

        public String getPrimaryText() {
            return this.primaryText;
        }

        public void setTertiaryText(String textc) {
            this.tertiaryText = textc;
        }

        public String getSecondaryText() {
            return this.secondaryText;
        }

        public String getTertiaryText() {
            return this.tertiaryText;
        }

        /**
         * Package-private, so only classes in this package read the intent.
         */
        Intent getIntent() {
            return this.intent;
        }
    }
}
