/*
 * List row showing an icon and one line of text, where the text comes from either a string
 * resource or a literal string. Integer.MIN_VALUE in a resource field means "not set", and getView
 * skips that view. The fields are parceled after the base-class fields, in an order that the
 * Parcel constructor repeats.
 */
package it.brirator.ipv.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.brirator.ipv.R;

public class IconListItem extends GenericListItem {
	public int mIconResId;
	public int mTextResId;
	public String mText;

	public IconListItem(int iconResId, int textResId) {
		super(R.layout.list_item_icon_single_text);
		this.mEnabled = true;
		this.mIconResId = iconResId;
		this.mTextResId = textResId;
		this.mText = null;
	}
	public IconListItem(int iconResId, String text) {
		super(R.layout.list_item_icon_single_text);
		this.mEnabled = true;
		this.mIconResId = iconResId;
		// Integer.MIN_VALUE marks that there is no text resource, so getView skips it and getId
		// returns that value.
		this.mTextResId = Integer.MIN_VALUE;
		this.mText = text;
	}

	/**
	 * Reuses the passed view when there is one; otherwise it inflates this item's layout with no
	 * parent.
	 */
	public View getView(View v, LayoutInflater li) {
		if (v == null) {
			v = li.inflate(mLayoutResId, null);
		}
		if(Integer.MIN_VALUE != this.mIconResId)
			((ImageView)v.findViewById(R.id.icon)).setImageResource(this.mIconResId);
		if(Integer.MIN_VALUE != this.mTextResId)
			((TextView)v.findViewById(R.id.text1)).setText(this.mTextResId);
		// The literal text is applied after the resource text, so it wins when both are set.
		if(null != this.mText)
			((TextView)v.findViewById(R.id.text1)).setText(this.mText);			
		return v;
	}


	/**
	 * The text resource id also serves as the row id, so every row built from a literal string
	 * shares Integer.MIN_VALUE.
	 */
	public int getId() {
		return this.mTextResId;		
	}
	public boolean isEnabled() {
		return true;		
	}

	public int describeContents() {
		return 0;
	} 

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.mIconResId);
		out.writeInt(this.mTextResId);
		out.writeString(mText);	
	}

	public static final Parcelable.Creator<IconListItem> CREATOR
	= new Parcelable.Creator<IconListItem>() {
		public IconListItem createFromParcel(Parcel in) {
			return new IconListItem(in);
		}

		public IconListItem[] newArray(int size) {
			return new IconListItem[size];
		}
	};


	/**
	 * Reads in the order writeToParcel wrote: base fields first, then icon resource, text resource
	 * and string.
	 */
	protected IconListItem(Parcel in) {
		super(in);
		this.mIconResId = in.readInt();
		this.mTextResId = in.readInt();
		this.mText = in.readString();
	}	
}
