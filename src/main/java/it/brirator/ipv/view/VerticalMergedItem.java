/*
 * Pairs a label with a value like MergedItem but stacks them, setting VERTICAL orientation on
 * itself before inflating merge_label_edittext_vertical into it. Children are again addressed by
 * index, 0 for the label and 1 for the value, and unlike MergedItem both setters give null a
 * special meaning rather than passing it to setText.
 */
package it.brirator.ipv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brirator.ipv.R;

public class VerticalMergedItem extends LinearLayout {

	public VerticalMergedItem(Context c) {
		super(c);

		this.setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(R.layout.merge_label_edittext_vertical, this, true);

	}

	public VerticalMergedItem(Context c, AttributeSet attrs) {
		super(c, attrs);

		this.setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(R.layout.merge_label_edittext_vertical, this, true);
	}

	public void setValues(String label, String value) {
		// A null label hides the label view, and a later non-null label shows it again.
		if (label != null) {
			((TextView) this.getChildAt(0)).setText(label);
			this.getChildAt(0).setVisibility(VISIBLE);
		} else {
			this.getChildAt(0).setVisibility(GONE);
		}
		((TextView) this.getChildAt(1)).setText(value);
	}

	public void setValue(String value) {
		// A null value keeps the current text instead of clearing it, whereas setValues passes a
		// null value straight to setText.
		if (value != null) {
			((TextView) this.getChildAt(1)).setText(value);
		}
	}

	public void setBackGroundForValue(int color) {
		((TextView) this.getChildAt(1)).setBackgroundColor(color);
	}

}
