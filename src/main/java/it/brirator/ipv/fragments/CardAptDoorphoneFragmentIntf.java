/*
 * Shows a card for one apartment doorphone: its name and number, the floor and apartment codes of
 * its parent apartment, and the stair and block codes found by walking up the parent chain.
 * setDoorPhone must be called before onCreateView, because a card with no doorphone is left
 * exactly as inflated. onAttach keeps the MainActivity host, and device data passed to
 * setDataFromDevice is ignored.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Block;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.DoorPhone;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Stair;
import it.brirator.ipv.messages.ParserLoadRecord;

/**
 * 
 * A fragment that shows an apartment doorphone
 *
 */
public class CardAptDoorphoneFragmentIntf extends Fragment implements IperVoiceFragmentIntf {

	/**
	 * Doorphone shown by the card; its mParent chain (apartment, decoder, stair, block) supplies
	 * the location fields.
	 */
	protected DoorPhone mDoorPhone = null;
	protected MainActivity mParentActivity = null;
	
	/**
	 * Identifier handed out through setIdentifier and getIdentifier; it stays 1 until
	 * setIdentifier is called.
	 */
	private long mId = 1;
	

	/**
	 * 	Constructor
	 */
	public CardAptDoorphoneFragmentIntf() {
		super();
		mDoorPhone = null;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	public void setDoorPhone(DoorPhone dp) {
		mDoorPhone = dp;
	}
	
	/**
	 *  Keeps a reference to the parent activity
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    try {
	    	// On a failed cast only the stack trace is printed and mParentActivity stays null.
	    	mParentActivity = (MainActivity) activity; 
	    }
	    catch (ClassCastException cce) {
	    	cce.printStackTrace();
	    }
	}

	
	/**
	 *	Default onCreateView Method. Inflate xml and return it as layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        
		//Inflate the layout for this fragment from resource
		View rootView = inflater.inflate(R.layout.fragment_aptdoorphone_card, container, false);
			
		if (mDoorPhone != null) prepareLayout(rootView);
		
		return rootView;
	}
	
	
	/**
	 * Name and number come from the doorphone itself. Each later field is filled only when its
	 * level of the parent chain exists, so a doorphone with no parent apartment shows only its
	 * name and number.
	 */
	protected void prepareLayout(View rootView) {

		((TextView)rootView.findViewById(R.id.textViewDetails)).setText(mDoorPhone.mDoorPhoneName);			
		((TextView)rootView.findViewById(R.id.layout_aptdoorphone$doorphonenumber)).setText(Integer.toString(mDoorPhone.mDoorPhoneId));

		Apartment apt = (Apartment)mDoorPhone.mParent;
			
		if (apt != null) {
			((TextView)rootView.findViewById(R.id.layout_aptdoorphone$verticalMergedItem3)).setText(apt.getFloorCode());
			((TextView)rootView.findViewById(R.id.layout_aptdoorphone$verticalMergedItem4)).setText(apt.getAptCode());
		}

			
		// The chain goes doorphone to apartment to decoder to stair to block, and a null at any
		// level leaves all higher fields as inflated.
		Decoder dcd = null; 
		if (apt != null) dcd = apt.mParent;
		Stair str = null;
		if (dcd != null) str = dcd.mParent;
			
		// The stair code is turned into text with new String before it is shown, and the block
		// code below is handled the same way.
		if (str != null) ((TextView)rootView.findViewById(R.id.layout_aptdoorphone$verticalMergedItem2)).setText(new String(str.mStairCode));

		Block blk = null;			
		if (str != null) blk = str.mParent;				
		if (blk != null) ((TextView)rootView.findViewById(R.id.layout_aptdoorphone$verticalMergedItem1)).setText(new String(blk.mBlockCode));		
	}
	
	
	@Override
	public String getPageTitle(Context context) {
		return context.getResources().getString(R.string.doorphone);
	}
	
	
	@Override
	public void setIdentifier(long identifier) {
		mId = identifier;
	}
	
	
	@Override
	public long getIdentifier() {
		return mId;
	}

	@Override
	public void setDataFromDevice(ParserLoadRecord parser) {
		
	}

	
}
