/*
 * Sets up a BusDevice at ADDRESS holding decoder records, runs a download or upload through the
 * Bluetooth picker with AppBase, then checks the colours, texts and alerts on the resulting card.
 * The records start as decoderRecords, the file's own decoder packets, so an untouched copy
 * matches the file and each edited byte makes one known difference. Bluetooth is enabled on the
 * shadow adapter before each test.
 */
package it.brirator.ipv;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import it.brirator.ipv.fragments.ActivityBluetooth;
import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.standin.BusDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 15 and 16: download and upload a decoder. */
public class DecoderTransferTest extends AppBase {

	@Before
	public void switchBluetoothOn() {
		bluetoothOn();
	}

	/**
	 * The row index is taken as the port number, so it works only while rows follow ports one to
	 * one.
	 */
	private int apartmentColor(int port) {
		return ((TextView) rows(R.id.apartments_card_listitem).getChildAt(port).findViewById(R.id.ListItem$textView)).getCurrentTextColor();
	}

	@Test
	public void deviceHoldingTheFileShowsAllGreen() {
		openFromStair(R.id.decoders_card_listitem);
		// An unmodified copy of the file's records, so every field should compare equal.
		new BusDevice(ADDRESS, "Decoder", 1, decoderRecords());
		transfer(R.id.buttonDownloadDecoder);
		int green = resColor(R.color.Green);
		assertEquals(green, color(R.id.layout_decoder$code));
		assertEquals(green, color(R.id.layout_decoder$t1));
		assertEquals(green, color(R.id.layout_decoder$t2));
		assertEquals(green, color(R.id.layout_decoder$gatewaySecondAudioChannel));
		assertEquals(green, apartmentColor(0));
		assertEquals(green, apartmentColor(1));
		assertTrue(alerts().isEmpty());
	}

	@Test
	public void differencesShowRedAndTheSwitchFlipsFileAndDevice() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		records.get(0).getBody()[8] = '7';        // Rossi's button 1 calls 0172
		records.get(4).getBody()[7] = 'D';        // T1 61
		new BusDevice(ADDRESS, "Decoder", 1, records);
		transfer(R.id.buttonDownloadDecoder);
		int green = resColor(R.color.Green), red = resColor(R.color.Red);
		// The card shows the device's 61 in red, while the unchanged T2 stays green.
		assertEquals("61", text(R.id.layout_decoder$t1));
		assertEquals(red, color(R.id.layout_decoder$t1));
		assertEquals(green, color(R.id.layout_decoder$t2));
		assertEquals(red, apartmentColor(0));
		assertEquals(green, apartmentColor(1));

		SwitchCompat toFile = (SwitchCompat) view(R.id.toggleButtonDevice);
		// The switch starts unchecked, showing device values; checking it shows the file's 60 in
		// black, and unchecking restores 61.
		assertFalse(toFile.isChecked());
		toFile.setChecked(true);
		assertEquals("60", text(R.id.layout_decoder$t1));
		assertEquals(resColor(R.color.Black), color(R.id.layout_decoder$t1));
		toFile.setChecked(false);
		assertEquals("61", text(R.id.layout_decoder$t1));
	}

	@Test
	public void apartmentsOnOneSideOnlyRaiseAlerts() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		Arrays.fill(records.get(1).getBody(), 2, 6, (byte) ' ');                  // port 2 empty on the device
		System.arraycopy("0103".getBytes(), 0, records.get(2).getBody(), 2, 4);  // port 3 only on the device
		new BusDevice(ADDRESS, "Decoder", 1, records);
		transfer(R.id.buttonDownloadDecoder);
		List<String> alerts = alerts();
		assertEquals(2, alerts.size());
		// Each one-sided port raises its own alert, formatted with that port number.
		assertTrue(alerts.contains(String.format(main.getString(R.string.newapartmentonfile), "2")));
		assertTrue(alerts.contains(String.format(main.getString(R.string.newapartmentonport), "3")));
	}

	@Test
	public void downloadEndedOnTheSiteOrApartmentCardUpdatesThatCard() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		records.get(4).getBody()[7] = 'D';
		new BusDevice(ADDRESS, "Decoder", 1, records);
		ActivityController<ActivityBluetooth> picker = press(R.id.buttonDownloadDecoder);
		choose(picker);
		// Chip 0 is touched while the picker is still open, so the download ends with the site
		// card showing.
		NavigationTest.chips(main).performItemClick(null, 0, 0);
		handBack(picker);
		// The result arrives asynchronously, so waitFor polls until the site card shows the
		// device's T1.
		waitFor(() -> "61".equals(text(R.id.layout_site$t1)));
		assertEquals("30", text(R.id.layout_site$t2));

		touchRow(R.id.TableLayout$listview, 0);
		touchRow(R.id.TableLayout$listview, 0);
		touchRow(R.id.decoders_card_listitem, 0);
		// Walks back to the decoder card for a second download, which ends on the card of
		// apartment row 1.
		transferEndingOn(R.id.buttonDownloadDecoder, R.id.apartments_card_listitem, 1);
		// The apartment card marks this field with the Light_Sky_Blue2 background after the
		// download.
		assertEquals(resColor(R.color.Light_Sky_Blue2), ((ColorDrawable) view(R.id.layout_apartment$verticalMergedItem4).getBackground()).getColor());
		assertEquals("02", text(R.id.layout_apartment$verticalMergedItem4));
	}

	@Test
	public void apartmentMissingOnADeviceWithFewerApartmentsAlerts() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		// Port 0 gets a different code and port 1 is blanked, so the apartment card opened during
		// the transfer has no match on the device and exactly one apartmentnotfound alert is
		// expected.
		System.arraycopy("0209".getBytes(), 0, records.get(0).getBody(), 2, 4);
		Arrays.fill(records.get(1).getBody(), 2, 6, (byte) ' ');
		new BusDevice(ADDRESS, "Decoder", 1, records);
		transferEndingOn(R.id.buttonDownloadDecoder, R.id.apartments_card_listitem, 0);
		assertEquals(Arrays.asList(main.getString(R.string.apartmentnotfound)), alerts());
	}

	@Test
	public void uploadGoesToTheDeviceAndDownloadsBack() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		// The device starts with only the settings record, index 4; after the upload it must hold
		// all five, byte for byte and in order.
		BusDevice device = new BusDevice(ADDRESS, "Decoder", 1, Arrays.asList(records.get(4)));
		transfer(R.id.buttonUploadDecoder);
		List<byte[]> held = device.records();
		assertEquals(5, held.size());
		for (int i = 0; i < 5; i++) assertArrayEquals(records.get(i).getBody(), held.get(i));

		// Downloading what was just uploaded must show no differences.
		transfer(R.id.buttonDownloadDecoder);
		assertEquals(resColor(R.color.Green), color(R.id.layout_decoder$t1));
		assertEquals(resColor(R.color.Green), apartmentColor(0));
	}
}
