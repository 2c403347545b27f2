/*
 * Builds a card for the villa that is read from the hosting MainActivity when the fragment
 * attaches. The card shows the villa's name, code and numeric id, plus one clickable row per
 * apartment in its apartment list. Each row's view id is its list index, which
 * OnVillaAptRowListener uses to fetch the apartment and pass it to MainActivity.OnDecAptSelected.
 * The download button is wired to the activity whether or not a villa is present.
 * setDataFromDevice runs a villa parser over data received from the device.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Villa;
import it.brirator.ipv.messages.ParserLoadRecord;
import it.brirator.ipv.messages.ParserLoadVilla;

import java.util.HashMap;

public class CardVillaFragmentIntf extends Fragment implements IperVoiceFragmentIntf
{
	/* The villa to visualize in the fragment. */
	protected Villa mVilla = null;

	/* Needed to callback to the activity */
	protected MainActivity mParentActivity = null;

	protected ArrayAdapter<IpervoiceElement> mApartmentArrayAdapter = null;
	protected HashMap<String, String> mChildItemMap = new HashMap<String, String>();

	/* The download button Button. */
	public Button mDownloadButton = null;
	
	/* The CardView identifier */
	private long mId = 1L;
	
	private final static String TAG = "VillaFragment";

	public CardVillaFragmentIntf()
	{
		mVilla = null;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mParentActivity = (MainActivity)activity;
			// The villa comes from the activity rather than from a setter, so the activity's
			// mVilla must be assigned before this fragment attaches.
			mVilla = mParentActivity.mVilla;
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
		rootView = inflater.inflate(R.layout.fragment_villa_card, container, false);

		// With no villa, the apartment rows and detail texts are skipped, but the download button
		// below is still wired.
		if (mVilla != null)
		{
			View v = rootView.findViewById(R.id.apartments_card_listitem);
			TextView tvTitle = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
			tvTitle.setText(R.string.apartments);
			tvTitle.setBackgroundResource(R.color.teal500);
			for (int i=0; i<mVilla.mAptSubDescriptor.mAptArrayList.size(); i++)
			{
				IpervoiceElement ie = mVilla.mAptSubDescriptor.mAptArrayList.get(i);
				ViewGroup currentLayout = (TableLayout)v.findViewById(R.id.TableLayout$listview);
				TableRow tr = (TableRow)inflater.inflate(R.layout.tablerow_listitem, null);
				// The row id is the apartment's list index, e.g. the first row gets 0 and maps
				// back to mAptArrayList.get(0).
				tr.setId(i);
				TextView tv = (TextView)tr.findViewById(R.id.ListItem$textView);
				tv.setText(ie.toString());
				ImageView im = (ImageView)tr.findViewById(R.id.ListItem$imageView);
				im.setImageResource(ie.getIconID());
				tr.setOnClickListener(new OnVillaAptRowListener());
				currentLayout.addView(tr, i);
			}
			
			prepareVillaLayout(rootView);
		}
		mDownloadButton = (Button)rootView.findViewById(R.id.buttonDownloadVilla);
		// Clicks go straight to MainActivity as a View.OnClickListener, which needs
		// mParentActivity to have been set in onAttach.
		mDownloadButton.setOnClickListener(mParentActivity);
		return rootView;
	}


	protected void prepareVillaLayout(View rootView)
	{
		TextView villaView = (TextView)rootView.findViewById(R.id.textViewDetails);
		villaView.setText(mVilla.mName);
		TextView codeView = (TextView)rootView.findViewById(R.id.layout_villa$code);
		// mCode is converted to a String, and mId is shown as its decimal text.
		codeView.setText(new String(mVilla.mCode));
		TextView idView = (TextView)rootView.findViewById(R.id.layout_villa$id);
		idView.setText(Integer.toString(mVilla.mId));
	}

	@Override
	public String getPageTitle(Context context)
	{
		// The title is the fixed site string and carries neither the villa's name nor its code.
		String textResource = context.getResources().getString(R.string.site);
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
		View rootView = this.getView();
		boolean loadingSuccess = false;
		ParserLoadVilla villaParser = null;
		
		// The parser must be a ParserLoadVilla or null: null skips parsing, and any other type
		// makes this cast throw ClassCastException.
		villaParser = (ParserLoadVilla) parser;
		/* Invoke the parsing */
		if (villaParser != null)
			loadingSuccess = villaParser.parseDataPackets();
		/* If loading was successful and the view is currently associated, log it */
		if (loadingSuccess && rootView != null)
		{
			// Parsing runs even when no view exists; only this log needs both a successful parse
			// and a non-null getView().
			Log.v(TAG, "** Successfully parsed a villa attribute");
		}
	}

	protected class OnVillaAptRowListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The view id set in onCreateView indexes the apartment list, so that list must not
			// change after the rows are built.
			if (v != null)
				mParentActivity.OnDecAptSelected(v.getId(), (Apartment)mVilla.mAptSubDescriptor.mAptArrayList.get(v.getId()), CardVillaFragmentIntf.this);
		}
	}
}
