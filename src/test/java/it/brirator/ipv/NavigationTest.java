/*
 * Checks that the drawer's chip list and the view pager stay in step as cards are opened from a
 * stair. Opening a decoder gives four cards with one chip each, and the last chip is checked.
 * Clicking a chip moves the pager, moving the pager checks the matching chip, and back steps one
 * card. Opening a row from an earlier card drops every card after it.
 */
package it.brirator.ipv;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 13: the drawer's chips and the pager. */
public class NavigationTest extends AppBase {

	/**
	 * Package-visible so that LoadFileTest can count chips; the drawer fragment's root view is the
	 * ListView itself.
	 */
	static ListView chips(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
	}

	private String chip(int position) {
		return chips(main).getAdapter().getItem(position).toString();
	}

	@Test
	public void chipsFollowTheCardsAndMoveThePager() {
		openFromStair(R.id.decoders_card_listitem);
		ListView chips = chips(main);
		assertEquals(4, chips.getAdapter().getCount());
		// Chips carry the element names while page titles carry the kind and code, so the same
		// four cards read differently in the two places.
		assertEquals("Residence Aurora Block A Stair 1 Decoder 1", chip(0) + " " + chip(1) + " " + chip(2) + " " + chip(3));
		assertEquals(3, chips.getCheckedItemPosition());
		assertEquals("Site Block 01 Stair 01 Decoder 1", main.mSectionsPagerAdapter.getPageTitle(0) + " "
				+ main.mSectionsPagerAdapter.getPageTitle(1) + " " + main.mSectionsPagerAdapter.getPageTitle(2) + " "
				+ main.mSectionsPagerAdapter.getPageTitle(3));

		chips.performItemClick(null, 1, 1);
		idle();
		assertEquals(1, main.mViewPager.getCurrentItem());

		main.mViewPager.setCurrentItem(2);
		idle();
		assertEquals(2, chips.getCheckedItemPosition());

		// Back returns to the previous page, and the checked chip follows it.
		main.onBackPressed();
		idle();
		assertEquals(1, main.mViewPager.getCurrentItem());
		assertEquals(1, chips.getCheckedItemPosition());
	}

	@Test
	public void openingFromAnEarlierCardDropsTheLaterOnes() {
		openFromStair(R.id.lifts_card_listitem);
		main.mViewPager.setCurrentItem(0);
		idle();
		// Row 1 on the site card opens Block B, which replaces the block, stair and lift cards, so
		// two cards remain.
		touchRow(R.id.TableLayout$listview, 1);
		assertEquals(2, main.mSectionsPagerAdapter.getCount());
		assertEquals("Block 02", main.mSectionsPagerAdapter.getPageTitle(1));
		assertEquals("Block B", text(R.id.textViewDetails));
		assertEquals(2, chips(main).getAdapter().getCount());
		assertEquals("Block B", chip(1));
	}
}
