/*
 * Two-level list adapter where group i is labeled mHeaders[i] and its children are the
 * IpervoiceElement entries of the ArrayList at mValues[i]. A group row shows its label and child
 * count. A child row shows the element's text and icon. The two arrays are read in parallel by
 * index, so every index valid in mHeaders needs an ArrayList at the same index in mValues.
 * Recycled row views are reused; otherwise a new row is inflated from the matching layout.
 */
package it.brirator.ipv.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.R;

import java.util.ArrayList;

public class IpervoiceExpandableListAdapter1 extends
		BaseExpandableListAdapter {
	public String[] mHeaders = null;
	public Object[] mValues = null;
	protected LayoutInflater vi = null;
	protected Context mContext = null;

	public IpervoiceExpandableListAdapter1 (Context con, String[] headers 
								,Object[]	values) {
		super();
		mContext = con;
		mHeaders = headers;
		mValues  = values;
		vi = (LayoutInflater)mContext.getSystemService
		    	  ( Context.LAYOUT_INFLATER_SERVICE );

	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The unchecked cast takes every mValues entry to be an ArrayList of IpervoiceElement; an
		// entry of another type throws ClassCastException here.
		ArrayList<IpervoiceElement> al  =(ArrayList<IpervoiceElement>) 
							mValues[groupPosition];
		return al.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within their group, so the same id repeats across groups,
		// and hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated with no parent; the same inflater made in the constructor serves both group
			// and child rows.
			v = vi.inflate(R.layout.listitem, null);
		}
		IpervoiceElement ie = (IpervoiceElement)getChild(
									groupPosition,childPosition);
		// When the element is null, the view's existing text and icon are left as they are.
		if(null != ie) {
			(((TextView)v.findViewById(R.id.ListItem$textView))).setText
								(ie.toString());
			(((ImageView)v.findViewById(R.id.ListItem$imageView)))
								.setImageResource(ie.getIconID());
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<IpervoiceElement> al  = 
			(ArrayList<IpervoiceElement>)mValues[groupPosition];
		return al.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mHeaders[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// A null header array yields zero groups.
		return null!=mHeaders?mHeaders.length:0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.grouplistrow, null);
		}
		(((TextView) v.findViewById(R.id.GroupListRow$TextViewLabel)))
			.setText(((String)getGroup(groupPosition)));

		(((TextView) v.findViewById(R.id.GroupListRow$textViewNumber)))
				.setText(Integer.toString(getChildrenCount(groupPosition)));
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
