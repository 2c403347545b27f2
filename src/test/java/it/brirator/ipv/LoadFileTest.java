/*
 * Drives MainActivity through loading a configuration file under Robolectric, using inherited
 * helpers such as openSite, start, pick, dialog and text, with files written by SiteFile into
 * storage. One test checks the site card and its single chip after the start prompt. Another walks
 * the folder browser from the load-file menu item and checks that the chosen folder is stored
 * under MainActivity.PREF_PATH and offered again. The last two check that an unreadable file
 * leaves the current Site in place, and that a site without blocks finishes the activity.
 */
package it.brirator.ipv;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import it.brirator.ipv.fragments.CardSiteFragmentIntf;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: loading a configuration file. */
public class LoadFileTest extends AppBase {

	@Test
	public void promptLoadsTheSiteCardAndItsChip() {
		openSite();
		assertTrue(card() instanceof CardSiteFragmentIntf);
		assertEquals("Residence Aurora", text(R.id.textViewDetails));
		// The eight address and timer fields are joined with spaces so that one assertion covers
		// them all; 60 and 30 are the T1 and T2 that SiteFile writes for the site.
		assertEquals("RA01 Via Roma 12 20100 Milano MI 60 30", text(R.id.layout_site$sitecode) + " " + text(R.id.layout_site$streetname)
				+ " " + text(R.id.layout_site$streetnum) + " " + text(R.id.layout_site$postalcode) + " " + text(R.id.layout_site$city)
				+ " " + text(R.id.layout_site$stateprovince) + " " + text(R.id.layout_site$t1) + " " + text(R.id.layout_site$t2));
		// Rows follow the order in which SiteFile writes the blocks: Block A first, then Block B.
		assertEquals("Block A", rowText(R.id.TableLayout$listview, 0));
		assertEquals("Block B", rowText(R.id.TableLayout$listview, 1));
		// Only the site card is open, so the drawer holds exactly one chip.
		assertEquals(1, NavigationTest.chips(main).getCount());
		assertNull(dialog());
	}

	@Test
	public void menuBrowsesFoldersAndRemembersTheFolder() throws Exception {
		File folder = new File(storage, "jobs");
		folder.mkdir();
		write(new File(folder, "aurora.ipv"), SiteFile.sample());
		start();
		// Ok on the start prompt opens the browser and Cancel closes it, so the later menu path
		// begins with no dialog showing.
		clickInDialog(R.id.buttonOk);
		clickInDialog(R.id.buttonCancel);
		assertNull(dialog());

		shadowOf(main).clickMenuItem(R.id.menu_loadfile);
		idle();
		// Entries are picked by their shown label: a folder shows with a leading slash, and ".."
		// goes up to the parent, which the path label must follow.
		pick("/jobs");
		assertEquals(folder.getPath(), path());
		pick("..");
		assertEquals(storage.getPath(), path());
		pick("/jobs");
		pick("/aurora.ipv");
		assertEquals("Residence Aurora", text(R.id.textViewDetails));
		// The folder holding the loaded file is remembered, not the file's own path.
		assertEquals(folder.getPath(), PreferenceManager.getDefaultSharedPreferences(main).getString(MainActivity.PREF_PATH, null));

		// Reopening the browser starts in the remembered folder rather than in the storage root.
		shadowOf(main).clickMenuItem(R.id.menu_loadfile);
		idle();
		assertEquals(folder.getPath(), path());
	}

	@Test
	public void invalidFileAlertsAndKeepsTheSite() throws Exception {
		write(new File(storage, "broken.ipv"), "not a configuration".getBytes());
		openSite();
		Site site = main.getSite();
		shadowOf(main).clickMenuItem(R.id.menu_loadfile);
		idle();
		pick("/broken.ipv");
		assertEquals(main.getString(R.string.invalidfile_error), dialogText());
		// assertSame requires the very same Site object to survive the failed load, not merely an
		// equal one.
		assertSame(site, main.getSite());
		assertEquals("Residence Aurora", text(R.id.textViewDetails));
	}

	@Test
	public void siteWithoutBlocksClosesTheActivity() throws Exception {
		write(new File(storage, "empty.ipv"), SiteFile.withoutBlocks());
		start();
		clickInDialog(R.id.buttonOk);
		pick("/empty.ipv");
		assertTrue(main.isFinishing());
	}

	/**
	 * Reads the path label from the dialog that is currently showing; it is used only while the
	 * folder browser is open.
	 */
	private String path() {
		return ((TextView) dialog().getView().findViewById(R.id.textViewPath)).getText().toString();
	}
}
