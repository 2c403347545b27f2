/*
 * Runs uploads and downloads between MainActivity and devices created as BusDevice objects, with
 * Bluetooth switched on before each test. A download writes the device's values into the card and
 * colours each compared field green when it matches the file and red when it differs. An upload is
 * checked through the records the device then holds. The tests cover the gateway's second audio
 * channel, the lift code, intercom door phones including count mismatches alerted with
 * doorphonesdontmatch, a download that ends on a door phone card, and the villa records kept in
 * mParserLoadRecord.
 */
package it.brirator.ipv;

import android.widget.CheckBox;
import android.widget.TextView;

import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.messages.ParserLoadIntercom;
import it.brirator.ipv.messages.ParserLoadLift;
import it.brirator.ipv.messages.ParserLoadVilla;
import it.brirator.ipv.standin.BusDevice;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 17 to 20: gateway, lift, intercom and villa transfers. */
public class TransferTest extends AppBase {

	@Before
	public void switchBluetoothOn() {
		bluetoothOn();
	}

	@Test
	public void gatewayDownloadComparesTheSecondAudioChannel() {
		openFromStair(R.id.decoders_card_listitem);
		List<MessageLoadRecord> records = decoderRecords();
		// Clearing byte 12 of the fifth record's body makes the first device report no second
		// audio channel, so the checkbox ends unchecked and red.
		records.get(4).getBody()[12] = 0;
		BusDevice first = new BusDevice(ADDRESS, "Decoder", 1, records);
		// Page 2 is the stair card, whose list holds the gateway.
		main.mViewPager.setCurrentItem(2);
		idle();
		touchRow(R.id.gateways_card_listitem, 0);
		transfer(R.id.buttonDownloadGateway);
		assertFalse(((CheckBox) view(R.id.layout_gateway$gatewaySecondAudioChannel)).isChecked());
		assertEquals(resColor(R.color.Red), color(R.id.layout_gateway$gatewaySecondAudioChannel));
		// The first device is switched off and a decoder with unchanged records appears at a new
		// address, so the second download matches the file and turns green.
		first.switchOff();
		new BusDevice("00:11:22:33:44:66", "Decoder", 1, decoderRecords());
		transfer(R.id.buttonDownloadGateway);
		assertTrue(((CheckBox) view(R.id.layout_gateway$gatewaySecondAudioChannel)).isChecked());
		assertEquals(resColor(R.color.Green), color(R.id.layout_gateway$gatewaySecondAudioChannel));
	}

	@Test
	public void liftUploadThenDownload() {
		openFromStair(R.id.lifts_card_listitem);
		// The device starts with code L2; the upload must overwrite it with the file's L1.
		BusDevice device = new BusDevice(ADDRESS, "Lift", 2, Arrays.asList(new MessageLoadRecord(2, 0, "L2".getBytes())));
		transfer(R.id.buttonUploadLift);
		assertEquals("L1", new String(device.records().get(0), 2, 2));
		transfer(R.id.buttonDownloadLift);
		assertEquals("L1", text(R.id.layout_lift$liftcode));
		assertEquals(resColor(R.color.Green), color(R.id.layout_lift$liftcode));
	}

	@Test
	public void liftSecondDownloadShowsTheSecondDevice() {
		openFromStair(R.id.lifts_card_listitem);
		BusDevice first = new BusDevice(ADDRESS, "Lift", 2, Arrays.asList(new MessageLoadRecord(2, 0, "L1".getBytes())));
		transfer(R.id.buttonDownloadLift);
		assertEquals(resColor(R.color.Green), color(R.id.layout_lift$liftcode));
		first.switchOff();
		// The second device reports L9, so the card shows L9 in red against the file's L1.
		new BusDevice("00:11:22:33:44:66", "Lift", 2, Arrays.asList(new MessageLoadRecord(2, 0, "L9".getBytes())));
		transfer(R.id.buttonDownloadLift);
		assertEquals("L9", text(R.id.layout_lift$liftcode));
		assertEquals(resColor(R.color.Red), color(R.id.layout_lift$liftcode));
	}

	/**
	 * Opens the decoder card, then the apartment at the given row (row 0 is Rossi and row 1 is
	 * Bianchi, in SiteFile order), then that apartment's first intercom.
	 */
	private void openIntercom(int row) {
		openFromStair(R.id.decoders_card_listitem);
		touchRow(R.id.apartments_card_listitem, row);
		touchRow(R.id.intercoms_card_listitem, 0);
	}

	/**
	 * Text colour of a door phone row's label, which the download sets to mark a match or a
	 * mismatch.
	 */
	private int doorPhoneColor(int row) {
		return ((TextView) rows(R.id.doorphones_card_listitem).getChildAt(row).findViewById(R.id.ListItem$textView)).getCurrentTextColor();
	}

	@Test
	public void intercomDownloadComparesTheDoorPhones() {
		openIntercom(0);
		ParserLoadIntercom other = new ParserLoadIntercom();
		other.prepareDataPackets(main.mIntercom);
		// Setting byte 2 of the first record's body to 99 makes only the first door phone differ;
		// the rest and the intercom number still match, and no alert is raised.
		other.mLoadRecordList.get(0).getBody()[2] = 99;
		new BusDevice(ADDRESS, "Intercom", 81, other.mLoadRecordList);
		transfer(R.id.buttonDownloadIntercom);
		assertEquals(resColor(R.color.Red), doorPhoneColor(0));
		assertEquals(resColor(R.color.Green), doorPhoneColor(1));
		assertEquals(resColor(R.color.Green), color(R.id.layout_intercom$intercomnumber));
		assertTrue(alerts().isEmpty());
	}

	@Test
	public void intercomUploadThenDownload() {
		openIntercom(0);
		// The device starts with one blank record; after the upload, a download must turn all four
		// door phones green.
		BusDevice device = new BusDevice(ADDRESS, "Intercom", 81, Arrays.asList(new MessageLoadRecord(81, 0, new byte[10])));
		transfer(R.id.buttonUploadIntercom);
		assertEquals(5, device.records().size());
		transfer(R.id.buttonDownloadIntercom);
		for (int row = 0; row < 4; row++) assertEquals(resColor(R.color.Green), doorPhoneColor(row));
	}

	@Test
	public void intercomWithOtherDoorPhoneCountAlerts() {
		openIntercom(1);
		ParserLoadIntercom records = new ParserLoadIntercom();
		records.prepareDataPackets(main.mIntercom);
		new BusDevice(ADDRESS, "Intercom", 81, records.mLoadRecordList);
		transfer(R.id.buttonDownloadIntercom);
		// Both counts are passed to the format as strings.
		assertEquals(Arrays.asList(String.format(main.getString(R.string.doorphonesdontmatch), "2", "4")), alerts());
	}

	@Test
	public void intercomWithMoreDoorPhonesThanTheDeviceAlerts() throws Exception {
		// A fifth door phone is written into the sample before the site opens. The file side
		// therefore has five door phones, while the device keeps records for four once the fifth
		// record is removed.
		SiteFile file = new SiteFile();
		file.fifthDoorPhone = true;
		write(new java.io.File(storage, "site.ipv"), file.write(true));
		openIntercom(0);
		ParserLoadIntercom records = new ParserLoadIntercom();
		records.prepareDataPackets(main.mIntercom);
		records.mLoadRecordList.remove(4);
		new BusDevice(ADDRESS, "Intercom", 81, records.mLoadRecordList);
		transfer(R.id.buttonDownloadIntercom);
		assertEquals(Arrays.asList(String.format(main.getString(R.string.doorphonesdontmatch), "5", "4")), alerts());
	}

	@Test
	public void downloadEndedOnAnIntercomDoorPhoneCardShowsThatDoorPhone() {
		openIntercom(0);
		ParserLoadIntercom records = new ParserLoadIntercom();
		records.prepareDataPackets(main.mIntercom);
		// Door phone 1 gets 45 at body byte 2, and the transfer ends on the door phone card at row
		// 1, which shows Garage with the downloaded 45.
		records.mLoadRecordList.get(1).getBody()[2] = 45;
		new BusDevice(ADDRESS, "Intercom", 81, records.mLoadRecordList);
		transferEndingOn(R.id.buttonDownloadIntercom, R.id.doorphones_card_listitem, 1);
		assertEquals("Garage 45", text(R.id.textViewDetails) + " " + text(R.id.apt1));
	}

	@Test
	public void villaDownloadReadsTheVillaRecords() {
		openFromStair(R.id.villas_card_listitem);
		ParserLoadVilla records = new ParserLoadVilla();
		records.prepareDataPackets(main.mVilla);
		new BusDevice(ADDRESS, "Villa", 3, records.mLoadRecordList);
		transfer(R.id.buttonDownloadVilla);
		// The parser used by the download stays on the activity, so its decoder and villa can
		// still be read after the transfer.
		ParserLoadVilla downloaded = (ParserLoadVilla) main.mParserLoadRecord;
		assertEquals(7, downloaded.mDecoder.mId);
		List<IpervoiceElement> apartments = downloaded.mVilla.mAptSubDescriptor.mAptArrayList;
		// The villa apartment's file code "0001" reads back with the apartment code "01".
		assertEquals("01", ((Apartment) apartments.get(0)).getAptCode());
	}
}
