/*
 * Checks the update path. VersionUpdateService asks the server, stops itself, and starts
 * UpdateDialog only when a newer version comes back. For a forced update, the dialog's cancel
 * finishes both the dialog and main. Confirm queues a DownloadManager request and watches
 * UpdateDialog.DOWNLOADS_URI with a ContentObserver. On success it starts the package installer
 * and unregisters; on failure it removes the request and shows a toast. check builds the service
 * from a given start intent and waits until it stops itself before reading what it started.
 */
package com.brivenor.brother.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.brivenor.brother.ui.activity.MainActivity;
import com.brivenor.brother.ui.service.VersionUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import staffserver.StaffServer;

public class UpdateDialogTest extends ServerCase {

	/** Runs the version check the way MainActivity starts it and returns what it started. */
	private static Intent check(Intent start) {
		VersionUpdateService service = Robolectric.buildService(VersionUpdateService.class, start).create().get();
		// The activity is read only after the service has stopped itself, so a dialog it opened
		// after the server's answer is never missed.
		await(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf(service).getNextStartedActivity();
	}

	@Test
	public void sameVersionStopsTheCheckWithoutDialog() {
		// With the seed's version unchanged, the check finds nothing newer and starts no activity,
		// so null is returned.
		assertNull(check(null));
	}

	@Test
	public void newerForcedVersionOpensDialogWhoseCancelQuitsMain() throws Exception {
		// The seed is rewritten to report version 2 with isForceUpdate 1; replace matches the
		// exact text, spaces included, so a seed spelt differently would stay unchanged.
		server.stop();
		server = StaffServer.start(seed().replace("\"currentVersion\": 1", "\"currentVersion\": 2")
				.replace("\"isForceUpdate\": 0", "\"isForceUpdate\": 1"), 0);
		// Port 0 lets the server take any free port, so the property must be updated with the new
		// url before the app makes its next request.
		System.setProperty("brother.server", server.url());
		MainActivity main = loggedIn();
		// The intent MainActivity used to start the version check, so the service runs as the app
		// starts it.
		Intent shown = check(shadowOf(main).getNextStartedService());
		assertEquals(UpdateDialog.class.getName(), shown.getComponent().getClassName());
		assertEquals("http://127.0.0.1/brother.apk", shown.getStringExtra("downLoadUrl"));
		UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, shown).setup().get();
		assertEquals("修复已知问题，优化订单列表",
				((TextView) dialog.findViewById(R.id.update_description)).getText().toString());
		// update_must is visible because the server sent isForceUpdate 1.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_must).getVisibility());
		click(dialog.findViewById(R.id.dialog_makecancel));
		assertTrue(dialog.isFinishing());
		// main is checked only after the main looper has run its pending work, since cancelling
		// does not finish it synchronously here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void confirmDownloadsThenInstallsOrReportsFailure() {
		// Only downLoadUrl is supplied; the dialog is tested on its own, without the service.
		Intent intent = new Intent().putExtra("downLoadUrl", "http://127.0.0.1/brother.apk");
		UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
		click(dialog.findViewById(R.id.dialog_makesure));
		assertTrue(dialog.isFinishing());
		ShadowDownloadManager downloads = shadowOf(dialog.downloadManager);
		DownloadManager.Request request = downloads.getRequest(dialog.downloadId);
		assertEquals("http://127.0.0.1/brother.apk", shadowOf(request).getUri().toString());
		assertEquals("送呗", shadowOf(request).getTitle().toString());
		// The single observer registered on DOWNLOADS_URI is fetched so that its onChange can be
		// called directly after each status change.
		ContentObserver observer = shadowOf(dialog.getContentResolver())
				.getContentObservers(UpdateDialog.DOWNLOADS_URI).iterator().next();

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		observer.onChange(false);
		// On success, an ACTION_VIEW intent with a file: URI and the APK MIME type opens the
		// installer, and the observer is then unregistered.
		Intent install = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file", install.getData().getScheme());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(dialog.getContentResolver()).getContentObservers(UpdateDialog.DOWNLOADS_URI).isEmpty());

		// The same observer object is called again to reach the failure branch, which removes the
		// request (count 0) and shows the toast.
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		observer.onChange(false);
		assertEquals(0, downloads.getRequestCount());
		assertEquals("下载新版本失败", toast());
	}
}
