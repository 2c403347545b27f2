/*
 * Base for list rows that build their own view and report their enabled state and id. The layout
 * resource and enabled flag go into the parcel here, and subclasses append their own fields after
 * them.
 */
package it.brirator.ipv.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

public abstract class GenericListItem implements Parcelable {
	public boolean mEnabled;
	public int mLayoutResId;
	public GenericListItem (int layoutResId) {
		mLayoutResId = layoutResId;
		this.mEnabled = true;
	}
	public abstract View getView(View v, LayoutInflater li);
	public abstract boolean isEnabled();
	public abstract int getId();

	/**
	 * Readers must take the fields back in this same order: layout id first, then enabled written
	 * as 1 or 0.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mLayoutResId);
		out.writeInt(true==this.mEnabled?1:0);
	}
	public GenericListItem(Parcel in) {
		this.mLayoutResId = in.readInt();
		this.mEnabled = 1==in.readInt();
	}	
}
