/*
 * Watches the downloads provider for changes and checks the status of the single download that the
 * update dialog enqueued. The dialog registers it after enqueueing and supplies downloadId and
 * downloadManager, which must be set before any change arrives. On failure it removes the
 * download, unregisters itself and shows a toast. On success it launches the package installer on
 * the downloaded file and then unregisters.
 */
package com.brivenor.brother.ui.dialog;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.brivenor.brother.common.util.CommonUtils;

class DownloadObserver extends ContentObserver {
    final  UpdateDialog dialog;

    public DownloadObserver(UpdateDialog dialog, Handler handler)
    {
      super(handler);
      this.dialog = dialog;
    }

    @Override
    public void onChange(boolean selfChange)
    {
      DownloadManager.Query query = new DownloadManager.Query();
      // Because the query filters by id, changes to other downloads only cause this same
      // download's row to be checked again.
      query.setFilterById(new long[] { this.dialog.downloadId });

      Cursor cursor = this.dialog.downloadManager.query(query);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        // Success or failure ends the watch, so the dialog is let go
        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)))
        {
        // Pending, running and paused states end up here and keep the observer registered for the
        // next change.
        default:
          break;
        case DownloadManager.STATUS_FAILED:
      	  this.dialog.downloadManager.remove(this.dialog.downloadId);
      	  this.dialog.getContentResolver().unregisterContentObserver(this);

          CommonUtils.showLongToast(this.dialog.appContext, "下载新版本失败");
          break;
        case DownloadManager.STATUS_SUCCESSFUL:
          
      	  String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
          Intent installIntent = new Intent(Intent.ACTION_VIEW);
          // The local path is turned into a file URI typed as an APK so that an installer activity
          // can handle it.
          installIntent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
          this.dialog.startActivity(installIntent);
          this.dialog.getContentResolver().unregisterContentObserver(this);
          break;
        }
      }
      cursor.close();
    }
}
