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

    public DownloadObserver(UpdateDialog dialog, Handler paramHandler)
    {
      super(paramHandler);
      this.dialog = dialog;
    }

    @Override
    public void onChange(boolean paramBoolean)
    {
      DownloadManager.Query localQuery = new DownloadManager.Query();
      localQuery.setFilterById(new long[] { this.dialog.downloadId });

      Cursor localCursor = this.dialog.downloadManager.query(localQuery);
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        // 8 = download successful, 16 = download failed; either ends the watch, so the dialog is let go
        switch (localCursor.getInt(localCursor.getColumnIndex("status")))
        {
        default:
          break;
        case 16:
      	  this.dialog.downloadManager.remove(this.dialog.downloadId);
      	  this.dialog.getContentResolver().unregisterContentObserver(this);

          CommonUtils.showLongToast(this.dialog.appContext, "下载新版本失败");
          break;
        case 8:
          
      	  String str = localCursor.getString(localCursor.getColumnIndex("local_filename"));
          Intent localIntent = new Intent("android.intent.action.VIEW");
          localIntent.setDataAndType(Uri.parse("file://" + str), "application/vnd.android.package-archive");
          this.dialog.startActivity(localIntent);
          this.dialog.getContentResolver().unregisterContentObserver(this);
          break;
        }
      }
      localCursor.close();
    }
}
