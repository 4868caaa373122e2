/*
 * Reacts to download-completion broadcasts. When the finished download's ID matches the ID stored
 * under "reference" in MyApplication.sf, it gets the file's URI from DownloadManager and opens it
 * with a view intent typed as an APK.
 */
package evrofen.com.redstar_business.control;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import evrofen.com.redstar_business.application.MyApplication;

/**
 * 监听是否下载完成BroadcastReceiver
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The defaults differ (-1 for the extra, 0 for the stored value), so a missing extra and a
        // missing stored ID never match each other.
        long reference = MyApplication.sf.getLong("reference", 0);
        if (reference == myDwonloadID) {
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
            if (downloadFileUri == null) return;    //下载失败时没有文件可安装
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // Needed because startActivity is called with a receiver's Context rather than an
            // Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);//下载完成之后自动安装
        }
    }
}
