/*
 * Checks the info and exit menu items of MainActivity. Info must show an alert titled with the app
 * name whose message ends in the release line. Exit must finish the activity. The test then drives
 * it through pause, stop and destroy, so it can see one unbound service connection, the stopped
 * BluetoothService and no posted notifications.
 */
package it.brirator.ipv;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import it.brirator.ipv.bluetooth.BluetoothService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: the menu's info and exit. */
public class MenuTest extends AppBase {

	@Test
	public void infoShowsNameAndRelease() {
		start();
		shadowOf(main).clickMenuItem(R.id.menu_info);
		idle();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ipervoice", shadowOf(info).getTitle().toString());
		// Only the end of the message is fixed, so the text before the release line may change
		// without breaking the test.
		assertTrue(shadowOf(info).getMessage().toString().endsWith("\nRelease : 1.0-0001"));
	}

	@Test
	public void exitUnbindsAndStopsTheServiceAndCancelsTheNotification() {
		start();
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		assertTrue(main.isFinishing());
		// Robolectric does not run the lifecycle on finish by itself, so the controller drives
		// pause, stop and destroy before the service and notification checks.
		app.pause().stop().destroy();
		Application application = RuntimeEnvironment.getApplication();
		assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
		assertEquals(BluetoothService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// Zero means nothing is left posted, including the ongoing notification that StartTest
		// finds after start.
		assertEquals(0, shadowOf(nm).size());
	}
}
