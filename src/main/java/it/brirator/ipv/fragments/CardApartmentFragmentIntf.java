/*
 * Shows one apartment as a card and can compare the apartment loaded from file with the copy read
 * from the device. onAttach takes the apartment and its parent MainActivity, onCreateView inflates
 * the card and fills the block and stair codes, and prepareLayout fills the floor and apartment
 * codes, flags, seven call buttons and the doorphone and intercom tables. The switch in the card
 * flips showingFromFile and redraws either the file apartment or its mFromDevice copy. In device
 * view, each compared field is green when both copies agree and red when they differ.
 * setDataFromDevice parses a decoder record and highlights the matching apartment's codes, or
 * shows an alert.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.DoorPhone;
import it.brirator.ipv.Intercom;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.messages.ParserLoadRecord;

public class CardApartmentFragmentIntf extends Fragment implements IperVoiceFragmentIntf,
				ExpandableListView.OnChildClickListener,	
				GenericAlertDialog.GenericAlertDialogListener,
				CompoundButton.OnCheckedChangeListener {

	
	/**
	 * Callback with the position of the chosen doorphone, the doorphone itself and the fragment
	 * the choice came from.
	 */
	public interface OnDoorPhoneSelectedListener {
		public void OnDoorPhoneSelected(int position, DoorPhone doorphone, Fragment fragment);
	}
	
	
	public interface OnIntercomSelectedListener {
		public void OnIntercomSelected(int position, Intercom intercom, Fragment fragment);
	}
	
	
	public interface OnAptDoorPhoneSelectedListener {
		public void OnAptDoorPhoneSelected(int position,  DoorPhone doorphone, Fragment fragment);
	}
	
	
	/**
	 * Apartment read from file; its mFromDevice field, when not null, holds the copy read from the
	 * device and turns on the comparison colours.
	 */
	protected Apartment mApartment = null;
	/**
	 * True while the card shows the file apartment and false while it shows mFromDevice; the
	 * switch in the card keeps it in step.
	 */
	protected boolean   showingFromFile = true;
	protected MainActivity mParentActivity = null;
	protected ArrayAdapter<IpervoiceElement> 	mDecoderArrayAdapter = null;
	protected ArrayAdapter<IpervoiceElement> 	mVillaArrayAdapter = null;
	protected LayoutInflater mLayoutInflater = null;	
	
	/**
	 * Identifier handed out through setIdentifier and getIdentifier; it stays 1 until
	 * setIdentifier is called.
	 */
	private long mId = 1;


	/**
	 * The card starts in file view with no apartment; onAttach then supplies the apartment from
	 * the activity.
	 */
	public CardApartmentFragmentIntf() {
		super();
		showingFromFile = true;
		mApartment = null;
	}
	
	
	public static CardApartmentFragmentIntf newInstance() {
		
		return new CardApartmentFragmentIntf();
	}
	
	
	/**
	 *	Set apartment
	 * @param apt
	 */
	public void setApartment(Apartment apt) {
		// onAttach later replaces this value with the activity's mApartment, so a value set before
		// attaching does not last.
		mApartment = apt;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// The host must be a MainActivity, because onCreateView and the row listeners read the
	    	// block, the stair and the selection callbacks from it. On a failed cast only the
	    	// stack trace is printed and both fields keep their old values.
	    	mParentActivity = (MainActivity) activity;
	    	mApartment = mParentActivity.mApartment; 
	    }
	    catch (ClassCastException cce) {
	    	cce.printStackTrace();
	    }
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	
		super.onCreateView(inflater, container, savedInstanceState);
		// Kept so that prepareLayout can inflate table rows later, including the calls made from
		// onCheckedChanged after onCreateView has returned.
		mLayoutInflater = inflater;
		
		//Inflate the layout for this fragment from resource
		View rootView = mLayoutInflater.inflate(R.layout.fragment_apartment_card, container, false);
			
		((TextView)rootView.findViewById(R.id.textViewDetails)).setText(mApartment.mAptName);
		((TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem1)).setText(new String(mParentActivity.mBlock.mBlockCode));
		((TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem2)).setText(new String(mParentActivity.mStair.mStairCode));
		// The doorphone and intercom sections reuse one list-item layout, so each title is found
		// inside its own section and then relabelled.
		TextView tv = (TextView)rootView.findViewById(R.id.doorphones_card_listitem).findViewById(R.id.ListItem$textViewTitle);
		tv.setText(R.string.doorphones);
		tv.setBackgroundResource(R.color.teal500);
		tv = (TextView)rootView.findViewById(R.id.intercoms_card_listitem).findViewById(R.id.ListItem$textViewTitle);
		tv.setText(R.string.intercoms);
		tv.setBackgroundResource(R.color.teal500);		
		// Cleared here; prepareLayout then sets it from the shown apartment's alarm flag.
		CheckBox cb = (CheckBox)rootView.findViewById(R.id.layout_apartment$checkBoxAlarmIntf);
		cb.setChecked(false);
		
		((SwitchCompat)rootView.findViewById(R.id.toggleButtonDevice)).setChecked(showingFromFile);
		// The switch state is set before the listener is attached, so restoring it here does not
		// call onCheckedChanged and draw the layout twice.
		if (showingFromFile)
			prepareLayout(rootView, mApartment);
		else
			prepareLayout(rootView, mApartment.mFromDevice);
		
		((SwitchCompat)rootView.findViewById(R.id.toggleButtonDevice)).setOnCheckedChangeListener(this);
		
		return rootView;
	}
	
	
	/**
	 * Fills the card from apt, which is either mApartment or mApartment.mFromDevice. The
	 * comparison colours always compare mApartment with mApartment.mFromDevice, whichever of the
	 * two is shown. The switch is shown only when device data exists.
	 */
	public void prepareLayout(View rootView, Apartment apt) {
		
		int green = getResources().getColor(R.color.Green);
		int red = getResources().getColor(R.color.Red);
		int black = getResources().getColor(R.color.Black);
		
		((SwitchCompat)rootView.findViewById(R.id.toggleButtonDevice)).setVisibility(mApartment.mFromDevice != null ? View.VISIBLE : View.GONE);
		
		// A null apt, such as mFromDevice before any device read, leaves every field as it was
		// before.
		if (apt != null) {
		
			TextView tv = (TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem3);
			// Colour rule used for every field below: black in file view or when there is no
			// device copy, otherwise green when the two copies match and red when they differ.
			if (mApartment.mFromDevice != null && !showingFromFile)
				tv.setTextColor(	mApartment.hasSameFloorCodeAs(mApartment.mFromDevice) ? green : red);
			else
				tv.setTextColor(black);
			
			tv.setText(apt.getFloorCode());
		
			tv = (TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem4);		
			if (mApartment.mFromDevice != null && !showingFromFile)		
				tv.setTextColor(	mApartment.hasSameCodeAs(mApartment.mFromDevice) ? green : red);
			else
				tv.setTextColor(black);
				
			tv.setText(apt.getAptCode());			
		
			((TextView)rootView.findViewById(R.id.layout_apartment$textviewDecoderPort)).setText(Integer.toString(apt.mPort));
			// The master flag is coloured by plain equality of the two booleans, so two false
			// values show green.
			CheckBox cb = (CheckBox)rootView.findViewById(R.id.layout_apartment$checkBoxMasterDoorphone);
			cb.setChecked(apt.mIsMaster);
			if (mApartment.mFromDevice != null && !showingFromFile)			
				cb.setTextColor(	mApartment.mIsMaster == mApartment.mFromDevice.mIsMaster ? green : red);
			else
				cb.setTextColor(black);
				
			// The lookup is limited to the apartment sub-layout so that it finds the alarm
			// checkbox inside that block.
			cb = (CheckBox)rootView.findViewById(R.id.Apartment$layoutapartment).findViewById(R.id.layout_apartment$checkBoxAlarmIntf);
			if (mApartment.mFromDevice != null && !showingFromFile)			
				cb.setTextColor(	mApartment.mIsAlarm == mApartment.mFromDevice.mIsAlarm ? green : red);
			else
				cb.setTextColor(black);
				
			// The box is toggled only when its state differs from apt.mIsAlarm, so the box ends up
			// equal to the flag. For example, a checked box and a false flag give one toggle,
			// leaving the box unchecked.
			if (apt.mIsAlarm != cb.isChecked())
				cb.toggle();
		
			// The seven buttons are filled the same way: the label at index n-1 of
			// R.array.buttons, the call type of button n, then the floor and apartment codes
			// stored for that button.
			View v = rootView.findViewById(R.id.buttons_card_listitem);
		
			((TextView)v.findViewById(R.id.button1)).setText(getResources().getStringArray(R.array.buttons)[0]);
			((TextView)v.findViewById(R.id.code1)).setText(getCallType(1, mApartment));		
		
			// Button 1 compares per-button floor and apartment codes, so each of the two fields
			// can show a different colour.
			tv = (TextView)rootView.findViewById(R.id.floor1);
			TextView tw = (TextView)rootView.findViewById(R.id.apt1);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 1) ? green : red);
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice, 1) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(1));
			tw.setText(apt.getButtonAptCode(1));
			
			((TextView)v.findViewById(R.id.button2)).setText(getResources().getStringArray(R.array.buttons)[1]);
			((TextView)v.findViewById(R.id.code2)).setText(getCallType(2, mApartment));		
		
			tv = (TextView)rootView.findViewById(R.id.floor2);
			tw = (TextView)rootView.findViewById(R.id.apt2);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 2) ? green : red);
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,2) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(2));
			tw.setText(apt.getButtonAptCode(2));
		
			((TextView)v.findViewById(R.id.button3)).setText(getResources().getStringArray(R.array.buttons)[2]);
			((TextView)v.findViewById(R.id.code3)).setText(getCallType(3, mApartment));	
		
			tv = (TextView)rootView.findViewById(R.id.floor3);
			tw = (TextView)rootView.findViewById(R.id.apt3);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 3) ? green : red);			
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,3) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(3));
		
			tw.setText(apt.getButtonAptCode(3));
		
		
			((TextView)v.findViewById(R.id.button4)).setText(getResources().getStringArray(R.array.buttons)[3]);
			((TextView)v.findViewById(R.id.code4)).setText(getCallType(4, mApartment));	
		
			tv = (TextView)rootView.findViewById(R.id.floor4);
			tw = (TextView)rootView.findViewById(R.id.apt4);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 4) ? green : red);			
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,4) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(4));
		
			tw.setText(apt.getButtonAptCode(4));
		
			((TextView)v.findViewById(R.id.button5)).setText(getResources().getStringArray(R.array.buttons)[4]);
			((TextView)v.findViewById(R.id.code5)).setText(getCallType(5, mApartment));		
		
			tv = (TextView)rootView.findViewById(R.id.floor5);
			tw = (TextView)rootView.findViewById(R.id.apt5);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 5) ? green : red);			
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,5) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(5));
		
			tw.setText(apt.getButtonAptCode(5));
		
			((TextView)v.findViewById(R.id.button6)).setText(getResources().getStringArray(R.array.buttons)[5]);
			((TextView)v.findViewById(R.id.code6)).setText(getCallType(6, mApartment));
		
			tv = (TextView)rootView.findViewById(R.id.floor6);
			tw = (TextView)rootView.findViewById(R.id.apt6);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 6) ? green : red);			
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,6) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(6));
		
			tw.setText(apt.getButtonAptCode(6));
		
			((TextView)v.findViewById(R.id.button7)).setText(getResources().getStringArray(R.array.buttons)[6]);
			((TextView)v.findViewById(R.id.code7)).setText(getCallType(7, mApartment));		
		
			tv =(TextView) rootView.findViewById(R.id.floor7);
			tw =(TextView) rootView.findViewById(R.id.apt7);
			if (mApartment.mFromDevice != null && !showingFromFile)
			{			
				tv.setTextColor(mApartment.hasSameButtonFloorCodeAs(mApartment.mFromDevice, 7) ? green : red);
				tw.setTextColor(mApartment.hasSameButtonAptCodeAs(mApartment.mFromDevice,7) ? green : red);
			}
			else {
				tv.setTextColor(black);
				tw.setTextColor(black);
			}
			tv.setText(apt.getButtonFloorCode(7));
			tw.setText(apt.getButtonAptCode(7));
		
			// Rows are filled in list order. Each row reuses the table's existing child at the
			// same index, and a new row is inflated only when that child is missing.
			TableLayout tl  = (TableLayout)rootView.findViewById(R.id.doorphones_card_listitem).findViewById(R.id.TableLayout$listview);

			if (apt.mDoorPhoneSubDescriptor != null && apt.mDoorPhoneSubDescriptor.mDoorPhoneArrayList != null)
				for (int counter=0; counter<apt.mDoorPhoneSubDescriptor.mDoorPhoneArrayList.size(); counter++) {
					IpervoiceElement ie = apt.mDoorPhoneSubDescriptor.mDoorPhoneArrayList.get(counter);
					TableRow tr = (TableRow)tl.getChildAt(counter);
				
					if (tr == null) {
						tr = (TableRow)mLayoutInflater.inflate(R.layout.tablerow_listitem, null);
						// The row id is set to the list index so that OnDoorPhoneRowListener can
						// turn a tapped row back into its doorphone.
						tr.setId(counter);
						tr.setOnClickListener(new OnDoorPhoneRowListener());
						tl.addView(tr, counter);	
					}
					((TextView)tr.findViewById(R.id.ListItem$textView)).setText(ie.toString());
					((ImageView)tr.findViewById(R.id.ListItem$imageView)).setImageResource(ie.getIconID());
				}
		
			
			// Same reuse and id scheme as the doorphone table, with OnIntercomRowListener as the
			// click handler.
			tl  = (TableLayout)rootView.findViewById(R.id.intercoms_card_listitem).findViewById(R.id.TableLayout$listview);
		
			if (apt.mIntercomSubDescriptor != null && apt.mIntercomSubDescriptor.mIntercomArrayList != null)
				for (int counter=0; counter<apt.mIntercomSubDescriptor.mIntercomArrayList.size(); counter++) {
					IpervoiceElement ie = apt.mIntercomSubDescriptor.mIntercomArrayList.get(counter);
					TableRow tr = (TableRow)tl.getChildAt(counter);
				
					if (tr == null) {
						tr = (TableRow)mLayoutInflater.inflate(R.layout.tablerow_listitem, null);
						tr.setId(counter);
						tr.setOnClickListener(new OnIntercomRowListener());			
						tl.addView(tr, counter);	
					}
					((TextView)tr.findViewById(R.id.ListItem$textView)).setText(ie.toString());
					((ImageView)tr.findViewById(R.id.ListItem$imageView)).setImageResource(ie.getIconID());
				}
		
			
		}
		
	}
	

	@Override
	public String getPageTitle(Context context) {
		// Falls back to the generic apartment string when no apartment is set, otherwise uses the
		// apartment name.
		String str = context.getResources().getString(R.string.apartment);
		if (mApartment != null)	str = mApartment.mAptName;
		return str;
	}
	
	
	@Override
	public void setIdentifier(long ident) {
		mId = ident;
	}
	
	
	@Override
	public long getIdentifier() {
		return mId;
	}
	
	
	public String getCallType(int button, Apartment apartment) 
	{
		String str = null;

		// button is 1-based, so button 3 reads mCallType[2].
		int ct =  apartment.mCallType[button-1];
		
		if (button-1 < 0 || button-1 >=7)
			return str;
		
		// NONE marks a button without a call type
		if (Apartment.NONE != ct) {
			// A call type other than NONE is used directly as an index into R.array.calltype, so a
			// value of 1 shows the second entry.
			str = getResources().getStringArray(R.array.calltype)[ct];
		}
		else {
			str = getResources().getString(R.string.none);
		}
	
		return str;
	}

	
/*
 * 	OnClickListeners for doorphones
 * 
 */
	protected class OnDoorPhoneRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) 
		{
			if (v != null) {
				
				// v.getId() is the list index that prepareLayout gave the row, so it serves both
				// as the reported position and as the index of the doorphone.
				mParentActivity.OnDoorPhoneSelected(v.getId(), 
											(DoorPhone)mApartment.mDoorPhoneSubDescriptor.mDoorPhoneArrayList.get(v.getId()),
											CardApartmentFragmentIntf.this);
				
			}
		}
		
	}

	
/*
 * 	OnClickListeners for intercom
 * 
 */		
	protected class OnIntercomRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v != null) {
				mParentActivity.OnIntercomSelected(v.getId(), 
										(Intercom)mApartment.mIntercomSubDescriptor.mIntercomArrayList.get(v.getId()),
										CardApartmentFragmentIntf.this);
				
			}
		}

	}
	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Group 0 holds doorphones and group 1 holds intercoms. childPosition indexes the matching
		// list, and any other group is ignored.
		switch (groupPosition) {
			case 0: //Doorphones
				mParentActivity.OnDoorPhoneSelected(childPosition, 
											(DoorPhone)mApartment.mDoorPhoneSubDescriptor.mDoorPhoneArrayList.get(childPosition),
											CardApartmentFragmentIntf.this);
				break;
			case 1: //Intercom
				mParentActivity.OnIntercomSelected(childPosition, 
											(Intercom)mApartment.mIntercomSubDescriptor.mIntercomArrayList.get(childPosition),
											CardApartmentFragmentIntf.this);			
				break;
			default: break;
		}
		
		// Returning false reports the click as not handled, so the list view still applies its
		// default handling.
		return false;
	}


	@Override
	public void setDataFromDevice(ParserLoadRecord parser) 
	{
		View rootView = getView();
		boolean success = false;
		Apartment apt = null; 
		int i = 0;
		boolean found = false;
		
		// The generic record is treated as a decoder record, which carries the parsed Decoder and
		// its apartment list.
		ParserLoadDecoder pld = (ParserLoadDecoder)parser;
		
		
		if (pld != null) {
			// A null parser leaves success false and leads to the error dialog below.
			success = pld.parseDataPackets();
		}
		
		if (success && rootView != null)
		{
			Decoder decoder = pld.mDecoder;

			// Every entry of the decoder's apartment list is searched. The search stops at the
			// first apartment with the same code as mApartment.
			while (!found && i < decoder.mAptSubDescriptor.mAptArrayList.size()) {
				apt = (Apartment)decoder.mAptSubDescriptor.mAptArrayList.get(i);
				found = mApartment.hasSameCodeAs(apt);
				if (!found)  i++;
			}
			
			// On a match, the floor and apartment codes are replaced by the decoder's values and
			// marked with a light blue background; the rest of the card is unchanged.
			if (found) {
				TextView mi = (TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem3);				
				mi.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				mi.setText(apt.getFloorCode());
				mi = (TextView)rootView.findViewById(R.id.layout_apartment$verticalMergedItem4);
				mi.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				mi.setText(apt.getAptCode());
			}
			else {
				// This fragment is the dialog's listener, so the OK button comes back through
				// doPositiveClick.
				GenericAlertDialog dlg = GenericAlertDialog.newInstance(CardApartmentFragmentIntf.this, 0x100,
												getResources().getString(R.string.alert),
												GenericAlertDialog.OK_BUTTON,
												android.R.drawable.ic_dialog_alert,
												getResources().getString(R.string.apartmentnotfound));
				dlg.show(this.getFragmentManager(), "dialog");				
			}
			
		}
		else {
			// Reached when parsing fails, when the parser is null, or when the fragment has no
			// view yet.
			GenericAlertDialog dlg = GenericAlertDialog.newInstance(this, 0x100,
											getResources().getString(R.string.error),
											GenericAlertDialog.OK_BUTTON,
											android.R.drawable.ic_dialog_alert,
											getResources().getString(R.string.errorparsingdata));
			dlg.show(getFragmentManager(), "dialog");				
		}
	}


	/*
	 * Callback method from GenericAlertDialog
	 */
	@Override
	public void doPositiveClick(DialogFragment gld, int dlgId) {
		// Every dialog is dismissed on OK, whatever its id.
		gld.dismiss();
	}
	

	@Override
	public void doNegativeClick(DialogFragment gld, int dlgId) {
		// do nothing
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Checked means file view. Each change redraws the existing view in place, reusing its
		// table rows rather than inflating a new card.
		if (isChecked) {
			showingFromFile = true;
			prepareLayout(getView(), mApartment);
		}
		else {
			showingFromFile = false;
			prepareLayout(getView(), mApartment.mFromDevice);
		}
	}

	
	
}
