/*
 * Shows a reusable message dialog whose text, button set and numeric dialog id are passed through
 * newInstance as fragment arguments. Those arguments are read back in onCreateView. The hosting
 * activity must implement GenericAlertDialogListener. Button clicks reach it as positive or
 * negative together with the dialog id, so one activity can tell several dialogs apart.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.brirator.ipv.R;

public class GenericAlertDialog extends DialogFragment implements View.OnClickListener 
{
	/**
	 * Button styles are bit flags combined with OR: 3 shows both buttons, 1 only OK, 2 only
	 * Cancel, and 0 none.
	 */
	public static int NO_BUTTONS = 0;
	public static int OK_BUTTON = 1;
	public static int CANCEL_BUTTON = 2;
	public GenericAlertDialogListener mListener;
	/** The dialog identifier. */
	public int mDlgID = -1;
	
	/**
	 * Values go into the argument Bundle rather than fields, so they are restored when the system
	 * recreates the fragment through the empty constructor.
	 */
	public static GenericAlertDialog newInstance(GenericAlertDialogListener listener, int dialogID, String title, int buttonsStyle, int iconId, String labelText) 
	{
		GenericAlertDialog frag = new GenericAlertDialog();
	    Bundle args = new Bundle();
	    
	    args.putString("title", title);
		args.putInt("style", buttonsStyle);
		args.putInt("icon", iconId);
		args.putString("text", labelText);
		args.putInt("dlgID", dialogID);
	    frag.setArguments(args);
	    
	    return frag;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (mListener != null)
		{
			// The Cancel button gives a negative click and any other view a positive one; the
			// dialog dismisses itself here only when there is no listener.
			if (R.id.buttonCancel == v.getId())
				mListener.doNegativeClick(this, mDlgID);
			else
				mListener.doPositiveClick(this,mDlgID);
		}
		else
			this.dismiss();
	}
	
	public GenericAlertDialog() 
	{
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead
    }
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PassmanDialog_NoTitle);
	}
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement GenericAlertDialogListener.
        mListener = (GenericAlertDialogListener) activity;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		int buttonsStyle = getArguments().getInt("style");
		int iconId = getArguments().getInt("icon");
		String title = getArguments().getString("title");
		String text = getArguments().getString("text");
		// Falls back to -1 when no dialog id was stored.
		this.mDlgID = getArguments().getInt("dlgID", -1);
		
		View v = inflater.inflate(R.layout.dialog_yesno, container, false);
		TextView textView = (TextView)v.findViewById(R.id.textViewLabel);
		textView.setText(text);
		
		Button b = (Button) v.findViewById(R.id.buttonCancel);
		b.setOnClickListener(this);
		if ((buttonsStyle & GenericAlertDialog.CANCEL_BUTTON) == 0)
			b.setVisibility(View.GONE);
		b = (Button)v.findViewById(R.id.buttonOk);
		b.setOnClickListener(this);
		if ((buttonsStyle & GenericAlertDialog.OK_BUTTON) == 0)
			b.setVisibility(View.GONE);
		return v;	
	}
	
	public interface GenericAlertDialogListener 
	{
        public void doPositiveClick(DialogFragment dialog, int dlgId);
        public void doNegativeClick(DialogFragment dialog, int dlgId);
    }
}
