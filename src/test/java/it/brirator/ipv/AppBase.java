package it.brirator.ipv;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.brirator.ipv.fragments.ActivityBluetooth;
import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.standin.BusDevice;
import it.brirator.ipv.standin.PhoneLauncher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its user does: the sample file lies on the emulated external storage, where
 * the file dialog starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	static final String ADDRESS = "00:11:22:33:44:55";
	ActivityController<MainActivity> app;
	MainActivity main;
	File storage;

	@Before
	public void putSampleFile() throws IOException {
		BusDevice.switchAllOff();
		storage = Environment.getExternalStorageDirectory();
		write(new File(storage, "site.ipv"), SiteFile.sample());
	}

	static void write(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}

	void start() {
		app = PhoneLauncher.start(true);
		main = app.get();
		later(300);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	DialogFragment dialog() {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	String dialogText() {
		return ((TextView) dialog().getView().findViewById(R.id.textViewLabel)).getText().toString();
	}

	void clickInDialog(int id) {
		dialog().getView().findViewById(id).performClick();
		idle();
	}

	/** Touches the file dialog's row that reads text. */
	void pick(String text) {
		ListView files = (ListView) dialog().getView().findViewById(R.id.listViewFiles);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (text.equals(((it.brirator.ipv.list.IconListItem) files.getAdapter().getItem(i)).mText)) {
				files.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** Starts the app and loads the sample file from the load prompt. */
	void openSite() {
		start();
		clickInDialog(R.id.buttonOk);
		pick("/site.ipv");
	}

	Fragment card() {
		return main.mSectionsPagerAdapter.getItem(main.mViewPager.getCurrentItem());
	}

	View view(int id) {
		return card().getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int color(int id) {
		return ((TextView) view(id)).getCurrentTextColor();
	}

	int resColor(int colorId) {
		return main.getResources().getColor(colorId);
	}

	ViewGroup rows(int listId) {
		return (ViewGroup) view(listId).findViewById(R.id.TableLayout$listview);
	}

	String rowText(int listId, int row) {
		return ((TextView) rows(listId).getChildAt(row).findViewById(R.id.ListItem$textView)).getText().toString();
	}

	void touchRow(int listId, int row) {
		rows(listId).getChildAt(row).performClick();
		idle();
	}

	/** Opens block A, its stair, then the card on the stair's list row. */
	void openFromStair(int listId) {
		openSite();
		touchRow(R.id.TableLayout$listview, 0);
		touchRow(R.id.TableLayout$listview, 0);
		touchRow(listId, 0);
	}

	static void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** The five records that the file's decoder makes: apartments on ports 0 to 3, then the settings. */
	java.util.List<MessageLoadRecord> decoderRecords() {
		ParserLoadDecoder records = new ParserLoadDecoder();
		records.prepareDataPackets(main.mDecoder);
		return records.mLoadRecordList;
	}

	/** Presses a transfer button; with no device connected the picker opens and connects. */
	ActivityController<ActivityBluetooth> press(int buttonId) {
		view(buttonId).performClick();
		waitFor(() -> null != shadowOf(main).peekNextStartedActivityForResult());
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<ActivityBluetooth> picker = Robolectric.buildActivity(ActivityBluetooth.class, intent).setup();
		idle();
		return picker;
	}

	/** Touches the picker's first device; the picker closes once it is connected. */
	static void choose(ActivityController<ActivityBluetooth> picker) {
		ListView devices = (ListView) picker.get().findViewById(R.id.bluetoothlayout$ListViewOptions);
		devices.performItemClick(null, 0, 0);
		waitFor(() -> picker.get().isFinishing());
	}

	/** The closed picker's result goes back to MainActivity. */
	void handBack(ActivityController<ActivityBluetooth> picker) {
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker.get()).getResultCode(), null);
		idle();
		picker.pause().stop().destroy();
	}

	void connect(ActivityController<ActivityBluetooth> picker) {
		choose(picker);
		handBack(picker);
	}

	/** The texts of the alerts on screen. */
	java.util.List<String> alerts() {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof it.brirator.ipv.fragments.GenericAlertDialog && null != fragment.getView()) {
				texts.add(((TextView) fragment.getView().findViewById(R.id.textViewLabel)).getText().toString());
			}
		}
		return texts;
	}

	/** A transfer during which the user opens the card on a list row before the picker hands back. */
	void transferEndingOn(int buttonId, int listId, int row) {
		ShadowToast.reset();
		ActivityController<ActivityBluetooth> picker = press(buttonId);
		choose(picker);
		touchRow(listId, row);
		handBack(picker);
		waitFor(() -> main.getString(R.string.transferok).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A whole transfer, from the button to the end of the exchange. */
	void transfer(int buttonId) {
		ShadowToast.reset();
		connect(press(buttonId));
		waitFor(() -> main.getString(R.string.transferok).equals(ShadowToast.getTextOfLatestToast()));
	}

}
