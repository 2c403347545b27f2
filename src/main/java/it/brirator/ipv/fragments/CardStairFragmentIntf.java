/*
 * Builds a card that shows one stair's name and code, followed by four sections for gateways,
 * decoders, villas and lifts. Each section gets one clickable table row per element in the
 * matching list of mStair. The stair must be passed to setStair before onCreateView runs, and the
 * hosting MainActivity is captured in onAttach. Each row stores its list index as its view id, so
 * that section's click listener can fetch the element from the same list. The listener then passes
 * the element, the index and this fragment to the matching MainActivity callback. onChildClick
 * does the same routing by group position for an expandable list.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.Decoder;
import it.brirator.ipv.Gateway;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.Lift;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Stair;
import it.brirator.ipv.Villa;
import it.brirator.ipv.messages.ParserLoadRecord;

/**
 * A card listing the gateways, decoders, villas and lifts of one stair. Clicks on rows are forwarded to
 * MainActivity together with the selected element.
 */
public class CardStairFragmentIntf extends Fragment implements IperVoiceFragmentIntf, ExpandableListView.OnChildClickListener 
{
	
	/** The stair to visualize in the fragment. */
	protected Stair mStair=null;
	
	/** Needed to callback to the activity */
	protected MainActivity mParentActivity = null;
	
	protected ArrayAdapter<IpervoiceElement> mDecoderArrayAdapter = null;
	protected ArrayAdapter<IpervoiceElement> mVillaArrayAdapter = null;
	protected ExpandableListView mExpandableListView = null;
	private long mId = 1L;
	
	/**
	 * Leaves mStair null, so setStair must be called before the view is created; otherwise the
	 * card shows only its static layout.
	 */
	public CardStairFragmentIntf()
	{
		mStair = null;
	}

	/**
	 * Only the reference is stored, and the stair's four lists are indexed again at click time by
	 * the row ids built in onCreateView.
	 */
	public void setStair(Stair stair)
	{
		this.mStair = stair;
	}
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        try 
        {
            // Only a MainActivity host is accepted; with any other activity the exception is
            // printed and mParentActivity stays null.
            mParentActivity = (MainActivity) activity;
        } 
        catch (ClassCastException cce) 
        {
        	cce.printStackTrace();
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = null;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_stair_card, container, false);

		TextView textView = null;
		// Without a stair, the inflated layout is returned with no detail text and no rows.
		if (mStair != null)
		{
			textView = (TextView)rootView.findViewById(R.id.textViewDetails);
			textView.setText(mStair.mStairName);
			textView = (TextView)rootView.findViewById(R.id.layout_stair$staircode);
			textView.setText(new String(mStair.mStairCode));
			
			ViewGroup currentLayout = null;
			TableRow tr = null;
			TextView tv = null;
			ImageView im = null;
			IpervoiceElement ie = null;
			View v = null;
			TextView tvTitle = null;
			
			// All four sections reuse the same child ids, so each lookup is made on that section's
			// own view v; a lookup on rootView would find the first section's views.
			v = rootView.findViewById(R.id.gateways_card_listitem);
			tvTitle = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
			tvTitle.setText(R.string.gateway);
			tvTitle.setBackgroundResource(R.color.teal500);
			for (int i=0; i<mStair.mGatewayList.size(); i++)
			{
				ie = mStair.mGatewayList.get(i);
				currentLayout = (TableLayout)v.findViewById(R.id.TableLayout$listview);
				// Inflating with a null parent creates a detached row, which is added to the
				// section's table below.
				tr = (TableRow)inflater.inflate(R.layout.tablerow_listitem, null);
				// The row id is the element's index in mGatewayList, e.g. the third row gets id 2
				// and its listener fetches mGatewayList.get(2). Ids repeat across sections, and
				// each section uses its own listener type to pick the right list.
				tr.setId(i);
				tv = (TextView)tr.findViewById(R.id.ListItem$textView);
				tv.setText(ie.toString());
				im = (ImageView)tr.findViewById(R.id.ListItem$imageView);
				im.setImageResource(ie.getIconID());
				tr.setOnClickListener(new OnGatewayRowListener());
				// Inserting at index i keeps the rows in list order, ahead of any children the
				// table already holds.
				currentLayout.addView(tr, i);
			}
			v = rootView.findViewById(R.id.decoders_card_listitem);
			tvTitle = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
			tvTitle.setText(R.string.decoders);
			tvTitle.setBackgroundResource(R.color.teal500);
			for (int i=0; i<mStair.mDecoderList.size(); i++)
			{
				ie = mStair.mDecoderList.get(i);
				currentLayout = (TableLayout)v.findViewById(R.id.TableLayout$listview);
				tr = (TableRow)inflater.inflate(R.layout.tablerow_listitem, null);
				// Same scheme as the gateways: the id indexes mDecoderList.
				tr.setId(i);
				tv = (TextView)tr.findViewById(R.id.ListItem$textView);
				tv.setText(ie.toString());
				im = (ImageView)tr.findViewById(R.id.ListItem$imageView);
				im.setImageResource(ie.getIconID());
				tr.setOnClickListener(new OnDecoderRowListener());
				currentLayout.addView(tr, i);
			}
			v = rootView.findViewById(R.id.villas_card_listitem);
			tvTitle = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
			tvTitle.setText(R.string.villas);
			tvTitle.setBackgroundResource(R.color.teal500);
			for (int i=0; i<mStair.mVillaList.size(); i++)
			{
				ie = mStair.mVillaList.get(i);
				currentLayout = (TableLayout)v.findViewById(R.id.TableLayout$listview);
				tr = (TableRow)inflater.inflate(R.layout.tablerow_listitem, null);
				// The id indexes mVillaList for OnVillaRowListener.
				tr.setId(i);
				tv = (TextView)tr.findViewById(R.id.ListItem$textView);
				tv.setText(ie.toString());
				im = (ImageView)tr.findViewById(R.id.ListItem$imageView);
				im.setImageResource(ie.getIconID());
				tr.setOnClickListener(new OnVillaRowListener());
				currentLayout.addView(tr, i);
			}
			v = rootView.findViewById(R.id.lifts_card_listitem);
			tvTitle = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
			tvTitle.setText(R.string.lifts);
			tvTitle.setBackgroundResource(R.color.teal500);
			for (int i=0; i<mStair.mLiftList.size(); i++)
			{
				ie = mStair.mLiftList.get(i);
				currentLayout = (TableLayout)v.findViewById(R.id.TableLayout$listview);
				tr = (TableRow)inflater.inflate(R.layout.tablerow_listitem, null);
				// The id indexes mLiftList for OnLiftRowListener.
				tr.setId(i);
				tv = (TextView)tr.findViewById(R.id.ListItem$textView);
				tv.setText(ie.toString());
				im = (ImageView)tr.findViewById(R.id.ListItem$imageView);
				im.setImageResource(ie.getIconID());
				tr.setOnClickListener(new OnLiftRowListener());
				currentLayout.addView(tr, i);
			}
		}

	    return rootView;
	}

	@Override
	public String getPageTitle(Context context) 
	{
		// Example: for a stair whose code converts to "A1", the title is the stair string resource
		// followed by " A1"; without a stair it is the resource text alone.
		String textResource = context.getResources().getString(R.string.stair);
		if (mStair != null)
			textResource += " " + new String(mStair.mStairCode);
		return textResource;
	}

	@Override
	public void setIdentifier(long id) 
	{
		this.mId = id;
	}

	@Override
	public long getIdentifier() 
	{
		return this.mId;
	}

	@Override
	public void setDataFromDevice(ParserLoadRecord parser) 
	{
		/* This card has no downloadable modifiable data */
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) 
	{
		// Group 0 maps to gateways, 1 to decoders, 2 to villas and 3 to lifts, with childPosition
		// used as the index into that list; other groups are ignored.
		switch(groupPosition)
		{
		case 0:
			mParentActivity.OnGatewaySelected(childPosition, (Gateway)mStair.mGatewayList.get(childPosition), this);
			break;
		case 1:
			mParentActivity.OnDecoderSelected(childPosition, (Decoder)mStair.mDecoderList.get(childPosition), this);
			break;
		case 2:
			mParentActivity.OnVillaSelected(childPosition, (Villa)mStair.mVillaList.get(childPosition), this);
			break;
		case 3:
			mParentActivity.OnLiftSelected(childPosition, (Lift)mStair.mLiftList.get(childPosition), this);
			break;
		default:
			break;
		}
		
		// Returning false reports the click as not handled, so the list keeps its default
		// handling.
		return false;
	}
	
	/** The callback interfaces to MainActivity. */
	public interface OnVillaSelectedListener
	{
		/**
		 * position is the element's index in the stair's list, and fragment is the card that
		 * raised the selection.
		 */
		public void OnVillaSelected(int position, Villa villa, Fragment fragment);
	}
	public interface OnDecoderSelectedListener
	{
		public void OnDecoderSelected(int position, Decoder decoder, Fragment fragment);
	}
	public interface OnGatewaySelectedListener
	{
		public void OnGatewaySelected(int position, Gateway gateway, Fragment fragment);
	}
	public interface OnLiftSelectedListener
	{
		public void OnLiftSelected(int position, Lift lift, Fragment fragment);
	}
	
	/** 
	 * The click listener for ListView containing Villas in the current stair
	 */
	protected class OnVillaRowListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View v) 
	    {
			// v.getId() is the index assigned in onCreateView, so it only matches while mVillaList
			// still holds the elements the rows were built from.
			if (v != null)
				mParentActivity.OnVillaSelected(v.getId(), (Villa)mStair.mVillaList.get(v.getId()), CardStairFragmentIntf.this);
	    }
	    
	}
	
	/** 
	 * The click listener for ListView containing the decoders of the current stair 
	 */
	protected class OnDecoderRowListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View v) 
	    {
			// The view id indexes mDecoderList, as assigned when the decoder rows were built.
			if (v != null)
				mParentActivity.OnDecoderSelected(v.getId(), (Decoder)mStair.mDecoderList.get(v.getId()), CardStairFragmentIntf.this);
	    }
	    
	}
	
	/** 
	 * The click listener for ListView containing the Gateways of the current stair
	 */
	protected class OnGatewayRowListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View v) 
	    {
			// The view id indexes mGatewayList, as assigned when the gateway rows were built.
			if (v != null)
				mParentActivity.OnGatewaySelected(v.getId(), (Gateway)mStair.mGatewayList.get(v.getId()), CardStairFragmentIntf.this);
	    }
	    
	}
	
	/** 
	 * The click listener for ListView containing the lifts of the current stair
	 */
	protected class OnLiftRowListener implements View.OnClickListener
	{
	    @Override
	    public void onClick(View v) 
	    {
			// The view id indexes mLiftList, as assigned when the lift rows were built.
			if (v != null)
				mParentActivity.OnLiftSelected(v.getId(), (Lift)mStair.mLiftList.get(v.getId()), CardStairFragmentIntf.this);
	    }
	    
	}

}
