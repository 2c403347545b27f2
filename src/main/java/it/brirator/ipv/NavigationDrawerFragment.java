/*
 * Keeps an ordered list of elements as chips in a single-choice ListView and reports the position
 * of a touched chip to the host activity. The host must implement NavigationDrawerCallbacks,
 * because onAttach casts it, and must call setUp before isDrawerOpen can return true. addChip,
 * removeChips and setCurrentChip use the list view or its adapter, so onCreateView must have run
 * first. Positions are indices into mChips, and removeChips only trims from the end, so the chips
 * before the cut keep their positions.
 */
package it.brirator.ipv;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Drawer listing one chip per card opened in the pager (site, block, stair, ...). Touching a chip
 * reports its position, which is the page of its card.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	public DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private NavigationDrawerCallbacks mCallbacks;
	private ListView mChipListView;
	private final ArrayList<IpervoiceElement> mChips = new ArrayList<IpervoiceElement>();
	private ListItemAdapter mChipAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement the
		// callbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mChipAdapter = new ListItemAdapter(getActivity(), R.layout.listitem, mChips);
		mChipListView = new ListView(getActivity());
		mChipListView.setBackgroundColor(0xFFFFFFFF);
		mChipListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mChipListView.setAdapter(mChipAdapter);
		mChipListView.setOnItemClickListener(this);
		return mChipListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied a drawer.
		return (null != mDrawerLayout) && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void addChip(IpervoiceElement element) {
		mChips.add(element);
		mChipAdapter.notifyDataSetChanged();
		// The new chip is last, so adding a third chip checks position 2.
		setCurrentChip(mChips.size() - 1);
	}

	/**
	 * Drops every chip at fromIndex or later: with five chips and fromIndex 2, chips 2 to 4 go and
	 * 0 and 1 remain. A fromIndex at or past the size removes nothing.
	 */
	public void removeChips(int fromIndex) {
		while (mChips.size() > fromIndex) mChips.remove(mChips.size() - 1);
		mChipAdapter.notifyDataSetChanged();
	}

	public void setCurrentChip(int position) {
		mChipListView.setItemChecked(position, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setCurrentChip(position);
		if (null != mCallbacks) mCallbacks.onNavigationDrawerItemSelected(position);
	}
}
