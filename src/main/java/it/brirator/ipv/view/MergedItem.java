/*
 * Builds a label/value row by inflating merge_label_edittext straight into this LinearLayout, so
 * the inflated views become its own children rather than a nested group, and the setters reach
 * them by position: child 0 is the label, child 1 the value.
 */
package it.brirator.ipv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brirator.ipv.R;

public class MergedItem extends LinearLayout {

	public MergedItem(Context c) {
		super(c);

		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(R.layout.merge_label_edittext, this, true);

	}

	public MergedItem(Context c, AttributeSet attrs) {
		super(c, attrs);

		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(R.layout.merge_label_edittext, this, true);

	}

	/**
	 * Both children are cast to TextView, so the layout must put TextView-compatible views first
	 * and second, or these calls throw ClassCastException.
	 */
	public void setValues(String label, String value) {
		((TextView) this.getChildAt(0)).setText(label);
		((TextView) this.getChildAt(1)).setText(value);
	}

	public void setValue(String value) {
		((TextView) this.getChildAt(1)).setText(value);
	}

	public void setBackGroundForValue(int color) {
		((TextView) this.getChildAt(1)).setBackgroundColor(color);
	}

}
