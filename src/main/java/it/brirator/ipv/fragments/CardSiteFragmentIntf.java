/*
 * Shows the site record from the parent activity as a card: name, address fields, the two timers,
 * and a table of blocks. Tapping a row reports the row's index to the activity through
 * OnBlockSelected. setDataFromDevice parses a decoder read and puts its two timers on screen over
 * the file values, highlighted. If parsing fails or there is no view, it shows an error dialog
 * instead.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.ListItemAdapter;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Site;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.messages.ParserLoadRecord;

import java.util.HashMap;

/**
 * A fragment that shows the properties of the {link Site} record and its blocks.
 */
public class CardSiteFragmentIntf extends Fragment implements
  IperVoiceFragmentIntf, AdapterView.OnItemClickListener, GenericAlertDialog.GenericAlertDialogListener {
  
  protected Site mSite = null;
  protected MainActivity mParentActivity = null;
  /**
   * Built over the site's block list in onCreateView.
   */
  protected ArrayAdapter<IpervoiceElement> mBlockArrayAdapter = null;
  protected HashMap<String, String> mChildItemMap = new HashMap<String, String>();
  protected Button mDownloadButton = null;
  private long mId = 1L;

  /**
   * Listener interface to notify the parent activity that user want to access a block.
   */
  public interface OnBlockSelectedListener {
    public void OnBlockSelected(int position, Fragment fragment);
  }

  /**
   * Click listener for a block row.
   */
  protected class OnBlockRowListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if(v == null) {
        return;
      }
      // The view id is the row's index set in onCreateView, which the activity receives as the
      // block position.
      mParentActivity.OnBlockSelected(v.getId(), CardSiteFragmentIntf.this);
    }
    
  }

  @Override
  public void doPositiveClick(DialogFragment gld, int dlgId) {
    // Dismisses any dialog on OK, whatever its id, including the error dialog with id 256.
    gld.dismiss();
  }

  @Override
  public void doNegativeClick(DialogFragment gld, int dlgId) {
  }
  
  /**
   * Default constructor.
   */
  public CardSiteFragmentIntf() {
    mSite = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mParentActivity = (MainActivity)activity;
      // The site is read from the activity when the fragment attaches. A failed cast is only
      // printed, leaving both fields null.
      mSite = mParentActivity.getSite();
    } catch(ClassCastException cce) {
      cce.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_site_card, container, false); 
    if(mSite != null) {      
      mBlockArrayAdapter = new ListItemAdapter(getActivity(), R.layout.listitem, mSite.mBlockArray);
      TableLayout tl;
      TableRow tr;
      int counter;
      IpervoiceElement ie;
      // Builds one row per block. The row id equals its index, and addView at that index keeps
      // child order equal to list order.
      for(counter = 0; counter<mSite.mBlockArray.size(); counter++) {
        ie = mSite.mBlockArray.get(counter);
        tl = (TableLayout) rootView.findViewById(R.id.TableLayout$listview);
        tr = (TableRow) inflater.inflate(R.layout.tablerow_listitem, null);
        tr.setId(counter);
        TextView mi = (TextView) tr.findViewById(R.id.ListItem$textView);
        mi.setText(ie.toString());
        ImageView iv = (ImageView) tr.findViewById(R.id.ListItem$imageView);
        iv.setImageResource(ie.getIconID());
        tr.setOnClickListener(new OnBlockRowListener());
        tl.addView(tr, counter);
      } 
      // The site fields and the block list header are filled after the rows are built.
      prepareSiteLayout(rootView);
    }
    return rootView;
  }
  
  protected void prepareSiteLayout(View rootView) {
    TextView mi = (TextView) rootView.findViewById(R.id.textViewDetails);
    mi.setText(mSite.mSiteName);
    mi = (TextView) rootView.findViewById(R.id.layout_site$sitecode);
    mi.setText(mSite.mSiteCode);
    mi = (TextView) rootView.findViewById(R.id.layout_site$streetname);
    mi.setText(mSite.mStreetName);
    mi = (TextView) rootView.findViewById(R.id.layout_site$streetnum);
    mi.setText(mSite.mStreetNum);
    mi = (TextView) rootView.findViewById(R.id.layout_site$postalcode);
    mi.setText(mSite.mPostCode);
    mi = (TextView) rootView.findViewById(R.id.layout_site$city);
    mi.setText(mSite.mCityCode);
    mi = (TextView) rootView.findViewById(R.id.layout_site$stateprovince);
    mi.setText(mSite.mStateCode);
    mi = (TextView) rootView.findViewById(R.id.layout_site$t1);
    // Both timers are shown as decimal text.
    mi.setText( Integer.toString(mSite.mTimerT1) );
    mi = (TextView) rootView.findViewById(R.id.layout_site$t2);
    mi.setText( Integer.toString(mSite.mTimerT2) );
    // Finds the first view with this id under the root and makes it the blocks header.
    mi = (TextView)rootView.findViewById(R.id.ListItem$textViewTitle);
    mi.setText(R.string.blocks);
    mi.setBackgroundResource(R.color.teal500);

  }
  
  @Override
  public String getPageTitle(Context context) {
    return context.getResources().getString(R.string.site);
  }

  @Override
  public void setIdentifier(long id) {
    mId = id;
  }

  @Override
  public long getIdentifier() {
    return mId;
  }  

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    // pos is passed to the activity as the block position.
    mParentActivity.OnBlockSelected(pos, this);
  }

  @Override
  public void setDataFromDevice(ParserLoadRecord parser) {
    // getView() is null before the view is created or after it is destroyed. In that case the
    // error dialog is shown even if parsing succeeded.
    View rootView = getView();
    boolean success = false;
    ParserLoadDecoder pld = (ParserLoadDecoder) parser;
    if(pld != null) {
      success = pld.parseDataPackets();
    }
    if( success && rootView != null ) {
      TextView mi = (TextView) rootView.findViewById(R.id.layout_site$t1);
      // The highlight marks values read from the device. Only the screen changes, and mSite keeps
      // its own timers.
      mi.setBackgroundColor( getResources().getColor(R.color.Light_Sky_Blue2) );
      mi.setText(Integer.toString(pld.mDecoder.mTimerT1));
      mi = (TextView) rootView.findViewById(R.id.layout_site$t2);
      mi.setBackgroundColor( getResources().getColor(R.color.Light_Sky_Blue2) );
      mi.setText(Integer.toString(pld.mDecoder.mTimerT2));

    }
    else {
      // Dialog id 256 is passed back to doPositiveClick, which dismisses the dialog without
      // checking the id.
      GenericAlertDialog dlg = GenericAlertDialog.newInstance(this,
          256, 
          getResources().getString(R.string.error),
          GenericAlertDialog.OK_BUTTON,
          android.R.drawable.ic_dialog_alert,
          getResources().getString(R.string.errorparsingdata)
          );
      dlg.show(getFragmentManager(), "dialog");
    }
  }
  
}
