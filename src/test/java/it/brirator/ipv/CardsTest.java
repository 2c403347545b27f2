/*
 * Opens the sample site file through AppBase, then walks from the site card down to each kind of
 * card by touching list rows, and checks the texts and check boxes that each card shows. The texts
 * helper joins several TextViews into one space-separated string, so one assertion covers a whole
 * line of fields. One case rewrites a single byte of the file before opening it, at an offset that
 * SiteFile records under a name in its at map.
 */
package it.brirator.ipv;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 12: each card opened from the row on the card before it. */
public class CardsTest extends AppBase {

	/**
	 * A separator goes before every text except when nothing has been written yet, so texts "a",
	 * "" and "b" give "a  b", but an empty first text adds none.
	 */
	private String texts(int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(text(id));
		return sb.toString();
	}

	/**
	 * The id must name a CheckBox on the current card, or the cast fails.
	 */
	private boolean checked(int id) {
		return ((CheckBox) view(id)).isChecked();
	}

	@Test
	public void blockCard() {
		openSite();
		// Row 0 of the site card's list opens block A.
		touchRow(R.id.TableLayout$listview, 0);
		assertEquals("Block A 01", texts(R.id.textViewDetails, R.id.layout_block$blockcode));
		assertEquals("Stair 1", rowText(R.id.TableLayout$listview, 0));
	}

	@Test
	public void stairCardListsGatewaysDecodersVillasAndLifts() {
		openSite();
		touchRow(R.id.TableLayout$listview, 0);
		// The second touch, on the block card's row 0, opens Stair 1.
		touchRow(R.id.TableLayout$listview, 0);
		assertEquals("Stair 1 01", texts(R.id.textViewDetails, R.id.layout_stair$staircode));
		assertEquals("Gateway 1", rowText(R.id.gateways_card_listitem, 0));
		assertEquals("Decoder 1", rowText(R.id.decoders_card_listitem, 0));
		assertEquals("Villa Verdi", rowText(R.id.villas_card_listitem, 0));
		assertEquals("Lift 1", rowText(R.id.lifts_card_listitem, 0));
		// Touching the villa row replaces the stair card with the villa's card.
		touchRow(R.id.villas_card_listitem, 0);
		assertEquals("Villa Verdi", text(R.id.textViewDetails));
	}

	@Test
	public void decoderCard() {
		openFromStair(R.id.decoders_card_listitem);
		assertEquals("Decoder 1 030 60 30", texts(R.id.textViewDetails, R.id.layout_decoder$code, R.id.layout_decoder$t1, R.id.layout_decoder$t2));
		assertTrue(checked(R.id.layout_decoder$gatewaySecondAudioChannel));
		assertEquals("Rossi", rowText(R.id.apartments_card_listitem, 0));
		assertEquals("Bianchi", rowText(R.id.apartments_card_listitem, 1));
		// The apartment list keeps rows for ports 2 and 3 but hides them, because in the sample
		// only rows 0 and 1 hold apartments.
		assertEquals(View.GONE, rows(R.id.apartments_card_listitem).getChildAt(2).getVisibility());
		assertEquals(View.GONE, rows(R.id.apartments_card_listitem).getChildAt(3).getVisibility());
		// The file/device switch is hidden on a card that has not had a transfer.
		assertEquals(View.GONE, view(R.id.toggleButtonDevice).getVisibility());
		// Turning the phone builds the activity again, and the card comes back without a decoder.
		app.recreate();
		idle();
	}

	@Test
	public void apartmentRowOpensTheApartmentOnItsPort() throws Exception {
		SiteFile file = new SiteFile();
		byte[] data = file.write(true);
		// Sets Rossi's port byte to 2, so the apartment row at index 2 should now open Rossi.
		data[file.at.get("port Rossi")] = 2;
		write(new java.io.File(storage, "site.ipv"), data);
		openFromStair(R.id.decoders_card_listitem);
		touchRow(R.id.apartments_card_listitem, 2);
		assertEquals("Rossi", text(R.id.textViewDetails));
	}

	@Test
	public void villaCardAndItsApartment() {
		openFromStair(R.id.villas_card_listitem);
		assertEquals("Villa Verdi 041 7", texts(R.id.textViewDetails, R.id.layout_villa$code, R.id.layout_villa$id));
		assertEquals("Verdi", rowText(R.id.apartments_card_listitem, 0));
		touchRow(R.id.apartments_card_listitem, 0);
		// The apartment card shows the villa's apartment with fields 00 and 01.
		assertEquals("Verdi 00 01", texts(R.id.textViewDetails, R.id.layout_apartment$verticalMergedItem3, R.id.layout_apartment$verticalMergedItem4));
	}

	@Test
	public void gatewayCard() {
		openFromStair(R.id.gateways_card_listitem);
		assertEquals("Gateway 1 01 01 0101", texts(R.id.textViewDetails, R.id.layout_gatevay$textViewBlock,
				R.id.layout_gatevay$textViewStair, R.id.layout_gateway$gatewaysip));
		assertTrue(checked(R.id.layout_gateway$gatewaySecondAudioChannel));
	}

	@Test
	public void liftCard() {
		openFromStair(R.id.lifts_card_listitem);
		assertEquals("Lift 1 L1", texts(R.id.textViewDetails, R.id.layout_lift$liftcode));
	}

	/**
	 * Opens the first apartment of the first decoder, the starting card for the apartment,
	 * door-phone and intercom cases.
	 */
	private void openApartment() {
		openFromStair(R.id.decoders_card_listitem);
		touchRow(R.id.apartments_card_listitem, 0);
	}

	@Test
	public void apartmentCard() {
		openApartment();
		assertEquals("Rossi 01 01 01 01 0", texts(R.id.textViewDetails, R.id.layout_apartment$verticalMergedItem1,
				R.id.layout_apartment$verticalMergedItem2, R.id.layout_apartment$verticalMergedItem3,
				R.id.layout_apartment$verticalMergedItem4, R.id.layout_apartment$textviewDecoderPort));
		assertTrue(checked(R.id.layout_apartment$checkBoxMasterDoorphone));
		assertFalse(checked(R.id.layout_apartment$checkBoxAlarmIntf));
		assertEquals("Button 1 Apartment 01 02", texts(R.id.button1, R.id.code1, R.id.floor1, R.id.apt1));
		// Buttons 2 and 3 of Rossi show codes rather than apartments.
		assertEquals("All switchboards None", texts(R.id.code2, R.id.code3));
		assertEquals("Button 7", text(R.id.button7));
		assertEquals("Entrance", rowText(R.id.doorphones_card_listitem, 0));
		assertEquals("Intercom 1", rowText(R.id.intercoms_card_listitem, 0));
	}

	@Test
	public void apartmentDoorPhoneCard() {
		openApartment();
		touchRow(R.id.doorphones_card_listitem, 0);
		assertEquals("Entrance 1 01 01 01 01", texts(R.id.textViewDetails, R.id.layout_aptdoorphone$doorphonenumber,
				R.id.layout_aptdoorphone$verticalMergedItem1, R.id.layout_aptdoorphone$verticalMergedItem2,
				R.id.layout_aptdoorphone$verticalMergedItem3, R.id.layout_aptdoorphone$verticalMergedItem4));
	}

	@Test
	public void intercomCard() {
		openApartment();
		touchRow(R.id.intercoms_card_listitem, 0);
		assertEquals("Intercom 1 01 01 01 01 1 0", texts(R.id.textViewDetails, R.id.layout_intercom$verticalMergedItem1,
				R.id.layout_intercom$verticalMergedItem2, R.id.layout_intercom$verticalMergedItem3,
				R.id.layout_intercom$verticalMergedItem4, R.id.layout_intercom$intercomnumber, R.id.layout_intercom$apartmentnumber));
		assertEquals("Gate", rowText(R.id.doorphones_card_listitem, 0));
		// The intercom lists its own door phones, Gate at row 0 and Roof at row 3.
		assertEquals("Roof", rowText(R.id.doorphones_card_listitem, 3));
	}

	@Test
	public void intercomDoorPhoneCard() {
		openApartment();
		touchRow(R.id.intercoms_card_listitem, 0);
		// Row 1 of the intercom's door-phone list is Garage.
		touchRow(R.id.doorphones_card_listitem, 1);
		assertEquals("Garage 2 01 01 01 01", texts(R.id.textViewDetails, R.id.layout_intercomdoorphone$doorphonenumber,
				R.id.layout_intercomdoorphone$verticalMergedItem1, R.id.layout_intercomdoorphone$verticalMergedItem2,
				R.id.layout_intercomdoorphone$verticalMergedItem3, R.id.layout_intercomdoorphone$verticalMergedItem4));
		assertEquals("Button 1 Apartment 12", texts(R.id.button1, R.id.code1, R.id.apt1));
		assertEquals("Intercom 3", texts(R.id.code2, R.id.apt2));
		assertEquals("None", text(R.id.code3));
		// A button whose code is None shows an empty apartment field.
		assertEquals("", text(R.id.apt3));
	}
}
