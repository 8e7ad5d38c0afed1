/*
 * Activity shown as an update prompt; it reads the download URL, description and force flag from
 * its launch intent. Confirming enqueues the URL with the system DownloadManager and registers a
 * DownloadObserver on the downloads provider to follow it. Either button then closes the prompt.
 * When the force flag is 1, a warning text is shown, and leaving the prompt also broadcasts the
 * app-quit action.
 */
package com.brivenor.brother.ui.dialog;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.base.BaseActivity;
import com.brivenor.brother.common.util.CommonUtils;

public class UpdateDialog extends BaseActivity implements View.OnClickListener {
	public static final Uri DOWNLOADS_URI = Uri
			.parse("content://downloads/my_downloads");
	private DownloadObserver observer;
	private TextView descriptionView;
	private TextView mustView;
	private Button sureButton;
	private Button cancelButton;
	private String downloadUrl;
	private String description;
	private int forceUpdate;
	/**
	 * Set on confirm and read by DownloadObserver, so it stays 0 until a download is enqueued.
	 */
	long downloadId = 0L;
	DownloadManager downloadManager = null;

	private void initViews() {
		descriptionView = (TextView) findViewById(R.id.update_description);
		mustView = (TextView) findViewById(R.id.update_must);
		sureButton = (Button) findViewById(R.id.dialog_makesure);
		cancelButton = (Button) findViewById(R.id.dialog_makecancel);

		descriptionView.setText(description);

		// Only the value 1 counts as forced; the extra defaults to 0 when it is absent.
		if (forceUpdate == 1) {
			mustView.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);

		Intent intent = getIntent();
		downloadUrl = intent.getStringExtra("downLoadUrl");
		description = intent.getStringExtra("description");
		forceUpdate = intent.getIntExtra("isForceUpdate", 0);
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by isFastClick do nothing at all, not even close the prompt.
		if (!CommonUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.dialog_makesure:
				downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(downloadUrl));
				request.setTitle(getString(R.string.app_name));
				request.setDescription("新版本下载");
				downloadId = this.downloadManager.enqueue(request);
				// The observer gets this activity as its context; notifyForDescendants is true so
				// that changes to any row under my_downloads reach it.
				observer = new DownloadObserver(this, null);
				getContentResolver().registerContentObserver(DOWNLOADS_URI,
						true, observer);
				break;
			default:
				break;
			}
			// Both buttons close the prompt; a download that was started continues in the system
			// service.
			finish();
			// A forced update quits the app once the dialog is left
			if (forceUpdate == 1)
				sendBroadcast(new Intent("BROTHER_QUIE_APP"));
		}
	}
}
