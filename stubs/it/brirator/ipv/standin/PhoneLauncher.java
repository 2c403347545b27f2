/*
 * Launches MainActivity under Robolectric with bindService routed to a created BluetoothService,
 * then answers any permission request by granting all permissions or denying the last one, and
 * idles the main looper. The test then advances 500 ms of looper time and draws the window, plus
 * any showing dialog centred on top, onto one bitmap. It prints the visible non-empty texts of
 * each and saves the bitmap as target/screenshot.png.
 */
package it.brirator.ipv.standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.brirator.ipv.MainActivity;
import it.brirator.ipv.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: starts the app once under Robolectric, its host here. Like a user it
 * accepts the permission prompt, waits past the load prompt, then prints the texts on screen and
 * writes target/screenshot.png. Run it with: mvn -q test -Dtest=PhoneLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

	/**
	 * Starts MainActivity as the phone does: the system runs BluetoothService for whoever binds
	 * it, and the user answers the permission prompt (granting all, or denying the last one).
	 */
	public static ActivityController<MainActivity> start(boolean grantAll) {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
				service.get().onBind(service.getIntent()));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (null != request) {
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			if (grantAll) {
				shadowOf(app).grantPermissions(request.requestedPermissions);
			} else {
				results[results.length - 1] = PackageManager.PERMISSION_DENIED;
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void run() throws Exception {
		Activity activity = start(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("Screen:");
		printTexts(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			System.out.println("Dialog:");
			printTexts(dialogView);
		}
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
