package it.brirator.ipv.list;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-line list adapter: each row maps the two keys given in from to its two lines.
 */
public class SimpleListAdapter extends SimpleAdapter {
	protected ArrayList<HashMap<String, String>> mData;
	protected String[] mFrom;

	public SimpleListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mData = data;
		mFrom = from;
	}

	public void add(String line1, String line2) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(mFrom[0], line1);
		row.put(mFrom[1], line2);
		mData.add(row);
	}

	public void clearData() {
		mData.clear();
	}
}
