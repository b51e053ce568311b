/*
 * Lets Weex JS drive a download TaskManager: download and download_sha1 configure and start a task
 * for a URL, and clean removes one. All three get the task from getTask with the same three
 * arguments, so clean reaches a download's task only when given identical values.
 */
package com.brilara.android.extern.module;

import android.content.Context;

import com.fenreren.impl.DownloadActions;
import com.fenreren.impl.ImplInfo;
import com.fenreren.impl.TaskManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WXUpdaterModule extends WXModule {

    @JSMethod(uiThread = true)
    public void clean(String openUrl, String targetPath, int downloadScope) {
        Context context = mWXSDKInstance.getContext();
        ImplInfo task = TaskManager.getInstance(context).getTask(openUrl, targetPath, downloadScope);
        // Only a task with a positive create time is removed; that time is also the key
        // removeTasks takes.
        if (task.getCreateTime() > 0) {
            List<Long> cleanList = new ArrayList<>();
            cleanList.add(task.getCreateTime());
            TaskManager.getInstance(context).removeTasks(cleanList, true);
        }
    }

    @JSMethod(uiThread = true)
    public void download(String openUrl, String targetPath, int downloadScope, String message, String extra) {
        Context context = mWXSDKInstance.getContext();
        String defaultPackageName = "brilara.apk";
        // The file name is the last URL segment, e.g. ".../dl/v2.apk" gives "v2.apk"; with no
        // separator past index 0 the default stays.
        int i = openUrl.lastIndexOf(File.separator);
        if (i > 0) {
            defaultPackageName = openUrl.substring(i + 1);
        }
        ImplInfo task = TaskManager.getInstance(context).getTask(openUrl, targetPath, downloadScope);
        // targetPath only feeds getTask; the file always lands in the app's files directory under
        // the derived name.
        task.setOpenUrl(openUrl).setResumable(true).setMessage(message).setExtra(extra).setTargetPath(context.getFilesDir() + File.separator +
                defaultPackageName);
        DownloadActions.handleTaskAction(context, task, null);
    }
    @JSMethod(uiThread = true)
    public void download_sha1(String openUrl, String targetPath, int downloadScope, String message, String extra) {
        Context context = mWXSDKInstance.getContext();
        String defaultPackageName = "brilara.apk";
        int i = openUrl.lastIndexOf(File.separator);
        if (i > 0) {
            defaultPackageName = openUrl.substring(i + 1);
        }
        ImplInfo task = TaskManager.getInstance(context).getTask(openUrl, targetPath, downloadScope);
        // Differs from download only here: extra goes to setSecondaryExtra, not setExtra.
        task.setOpenUrl(openUrl).setResumable(true).setMessage(message).setSecondaryExtra(extra).setTargetPath(context.getFilesDir() + File.separator +
                defaultPackageName);
        DownloadActions.handleTaskAction(context, task, null);
    }

}
