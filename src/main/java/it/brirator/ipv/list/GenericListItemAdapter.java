/*
 * Array-backed adapter that hands view building, enabled state and id for each row to the
 * GenericListItem at that position. Every constructor fetches one layout inflater from the
 * context, and that inflater is passed to every item.
 */
package it.brirator.ipv.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class GenericListItemAdapter	extends ArrayAdapter<GenericListItem> {
	LayoutInflater mLayoutInflater = null;
	public GenericListItemAdapter(Context con, int resourceId) {
		super(con, resourceId);
		mLayoutInflater = (LayoutInflater)con.getSystemService
		    	  ( Context.LAYOUT_INFLATER_SERVICE );	

	}

	public GenericListItemAdapter(Context context,
			ArrayList<GenericListItem> glia) {
		super(context, 0, glia);
		mLayoutInflater = (LayoutInflater)context.getSystemService
		    	  ( Context.LAYOUT_INFLATER_SERVICE );
	}

	public GenericListItemAdapter(Context context,
			GenericListItem[] glia) {
		super(context, 0, glia);
		mLayoutInflater = (LayoutInflater)context.getSystemService
		    	  ( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GenericListItem gli = getItem(position);
		// The recycled view goes to the item, which decides whether to reuse it or inflate a new
		// one; the parent is not used.
		View ret = gli.getView(convertView, mLayoutInflater);
		return ret;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean ret = false;
		// Positions at or past the count are reported as disabled and no item is looked up for
		// them.
		if(position < this.getCount()) {
			GenericListItem gli = getItem(position);
			ret = gli.isEnabled();			
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// Positions at or past the count return Long.MIN_VALUE; otherwise the item's int id is
		// widened to long.
		long ret = Long.MIN_VALUE;
		if(position < this.getCount()) {
			GenericListItem gli = getItem(position);
			ret = gli.getId();			
		}
		return ret;
	}
	
}
