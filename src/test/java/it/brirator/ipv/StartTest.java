/*
 * Checks start-up of MainActivity. With permissions granted, start() must start and bind
 * BluetoothService, post an ongoing notification under NOTIFICATION_ID, show the load-file prompt
 * and create the log file in storage. PhoneLauncher.start(false) denies a permission, and the
 * activity must then finish without starting the service.
 */
package it.brirator.ipv;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.app.NotificationManager;

import it.brirator.ipv.bluetooth.BluetoothService;
import it.brirator.ipv.standin.PhoneLauncher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: start. */
public class StartTest extends AppBase {

	@Test
	public void grantedStartRunsServiceNotificationAndLoadPrompt() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(main.mIsBound);
		assertTrue(null != main.mService);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(MainActivity.NOTIFICATION_ID);
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot swipe it away
		// while the app runs.
		assertTrue(0 != (notification.flags & Notification.FLAG_ONGOING_EVENT));
		assertEquals(main.getString(R.string.loadfile), dialogText());
		// The log file's presence in storage shows that logging opened during start.
		assertTrue(new File(storage, "log_ipervoice.txt").exists());
		assertFalse(main.isFinishing());
	}

	@Test
	public void oneDeniedPermissionClosesTheActivity() {
		// Passing false denies a permission, so the activity must close before it starts any
		// service.
		main = PhoneLauncher.start(false).get();
		assertTrue(main.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
