/*
 * Covers ActivityBluetooth, the device picker opened from a lift or decoder card, with devices
 * made present by creating BusDevice objects. Discovery must list each device once, with its name
 * and address, and a repeat search adds devices that appeared since. Previous cancels, and
 * refusing to enable Bluetooth shows a toast. A failed connection dismisses the progress dialog
 * without finishing the picker. A device of the wrong kind raises an alert naming both kinds. A
 * device that hangs up after being chosen ends with the write error toast.
 */
package it.brirator.ipv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.Adapter;
import android.widget.ListView;

import it.brirator.ipv.fragments.ActivityBluetooth;
import it.brirator.ipv.standin.BusDevice;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 21 and 22: the device picker, a device of another type, a failed write. */
public class PickerTest extends AppBase {
	/**
	 * Address of the device created without a name.
	 */
	static final String UNNAMED = "00:11:22:33:44:66";

	private static Adapter devices(ActivityController<ActivityBluetooth> picker) {
		return ((ListView) picker.get().findViewById(R.id.bluetoothlayout$ListViewOptions)).getAdapter();
	}

	private static String row(ActivityController<ActivityBluetooth> picker, int position) {
		// Each row is a map whose "line1" holds the name and "line2" the address. The unnamed row
		// must hold an empty name, since a null would print as "null" here.
		Map<?, ?> row = (Map<?, ?>) devices(picker).getItem(position);
		return row.get("line1") + "|" + row.get("line2");
	}

	@Test
	public void pickerListsEachDeviceOnceAndSearchesAgainOrGoesBack() {
		bluetoothOn();
		openFromStair(R.id.lifts_card_listitem);
		new BusDevice(ADDRESS, "Lift", 2, Collections.emptyList());
		new BusDevice(UNNAMED, null, 2, Collections.emptyList());
		ActivityController<ActivityBluetooth> picker = press(R.id.buttonDownloadLift);
		// Discovery starts only after both devices exist, so the single scan can find both.
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
		idle();
		// Two rows for two devices shows that neither is listed twice.
		assertEquals(2, devices(picker).getCount());
		assertEquals("Lift|" + ADDRESS, row(picker, 0));
		assertEquals("|" + UNNAMED, row(picker, 1));

		new BusDevice("00:11:22:33:44:77", "Decoder", 1, Collections.emptyList());
		picker.get().findViewById(R.id.bluetoothlayout$buttonSearch).performClick();
		idle();
		// The search button finds the decoder added since the first scan, which gives three rows.
		assertEquals(3, devices(picker).getCount());

		picker.get().findViewById(R.id.bluetoothlayout$buttonPrevious).performClick();
		assertTrue(picker.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
	}

	@Test
	public void bluetoothOffAsksToEnableItAndToastsWhenRefused() {
		openFromStair(R.id.lifts_card_listitem);
		ActivityController<ActivityBluetooth> picker = press(R.id.buttonDownloadLift);
		// With Bluetooth off, the picker first asks to enable it, and the cancelled answer is fed
		// back by hand.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(picker.get()).getNextStartedActivityForResult().intent.getAction());
		shadowOf(picker.get()).receiveResult(new android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null);
		assertEquals(picker.get().getString(R.string.bluetoothnotactive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedConnectionClosesTheProgress() {
		bluetoothOn();
		openFromStair(R.id.lifts_card_listitem);
		BusDevice lift = new BusDevice(ADDRESS, "Lift", 2, Collections.emptyList());
		ActivityController<ActivityBluetooth> picker = press(R.id.buttonDownloadLift);
		// Switching the device off after the picker opens but before a row is chosen makes the
		// connection attempt fail.
		lift.switchOff();
		((ListView) picker.get().findViewById(R.id.bluetoothlayout$ListViewOptions)).performItemClick(null, 0, 0);
		waitFor(() -> {
			Dialog progress = ShadowDialog.getLatestDialog();
			return progress instanceof ProgressDialog && !progress.isShowing();
		});
		// The failure dismisses the progress dialog but leaves the picker open for another choice.
		assertFalse(picker.get().isFinishing());
	}

	@Test
	public void deviceOfAnotherTypeIsDisconnectedAndNamed() {
		bluetoothOn();
		openFromStair(R.id.decoders_card_listitem);
		new BusDevice(ADDRESS, "Lift", 2, Collections.emptyList());
		// A lift answers a decoder download, so the alert names the found kind first and the
		// expected kind second.
		connect(press(R.id.buttonDownloadDecoder));
		waitFor(() -> !alerts().isEmpty());
		assertEquals(String.format(main.getString(R.string.devicecheck_error), main.getString(R.string.lift),
				main.getString(R.string.decoder)), alerts().get(0));
		// The decoder card can still open a picker after the mismatch.
		assertNotNull(press(R.id.buttonDownloadDecoder));
	}

	@Test
	public void failedWriteShowsTheWriteErrorToast() throws Exception {
		bluetoothOn();
		openFromStair(R.id.decoders_card_listitem);
		BusDevice decoder = new BusDevice(ADDRESS, "Decoder", 1, decoderRecords());
		ActivityController<ActivityBluetooth> picker = press(R.id.buttonDownloadDecoder);
		choose(picker);
		// The device hangs up after it was chosen and before the picker hands it back, so the
		// failure comes while writing.
		decoder.hangUp();
		handBack(picker);
		waitFor(() -> main.getString(R.string.bluetoothwriteerror).equals(ShadowToast.getTextOfLatestToast()));
	}
}
