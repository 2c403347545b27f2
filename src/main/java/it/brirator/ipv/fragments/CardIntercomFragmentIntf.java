/*
 * Shows one intercom record as a card, with its name, block, stair, floor and apartment codes, two
 * numbers, and a table of its door phones; tapping a row sends that door phone to the parent
 * activity. The record comes from the attached MainActivity in onAttach, or from setIntercom. When
 * a device read arrives, setDataFromDevice stores the parsed intercom as mFromDevice on the file
 * record and on each door phone, then checks the door phone counts and turns the switch off. The
 * mShowingFromFile flag, driven by the switch, decides which record prepareLayout draws.
 * prepareLayout reuses the table rows by index, so onCreateView must build them first.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Intercom;
import it.brirator.ipv.IntercomDoorPhone;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.messages.ParserLoadIntercom;
import it.brirator.ipv.messages.ParserLoadRecord;

/**
 * A fragment that shows the properties of {link Intercom} record.
 */
public class CardIntercomFragmentIntf extends Fragment implements
  IperVoiceFragmentIntf, AdapterView.OnItemClickListener, View.OnClickListener,
  CompoundButton.OnCheckedChangeListener, GenericAlertDialog.GenericAlertDialogListener {
  
  /**
   * The file record, whose mFromDevice field holds the device copy once setDataFromDevice has
   * parsed one.
   */
  protected Intercom mIntercom = null;
  protected MainActivity mParentActivity = null;
  protected ArrayAdapter<IpervoiceElement> mDoorPhoneArrayAdapter = null;
  protected Button mDownloadButton = null;
  protected Button mUploadButton = null; 
  /**
   * True while the switch is on and file data is shown. False means device data is shown and
   * compared. It starts true, so a new card opens on file data.
   */
  protected boolean mShowingFromFile = true;
  /**
   * The last parser handed to setDataFromDevice, kept after parsing.
   */
  protected ParserLoadIntercom mParserLoadIntercom = null;
  /**
   * Stored and returned by setIdentifier and getIdentifier; it is 1 until set.
   */
  private long mId = 1L;
  SwitchCompat mSwitch = null;

  /**
   * Listener interface to notify the parent activity that user want to access the list of door phones. 
   */
  public interface OnIntercomDoorPhoneSelectedListener {
    public void OnIntercomDoorPhoneSelected(int itemId, 
                                            IntercomDoorPhone intDoorPhone, 
                                            Fragment fragment);
  }

  /**
   * Default constructor.
   */
  public CardIntercomFragmentIntf() {
    mIntercom = null;
  }

  @Override
  public void onCheckedChanged(CompoundButton b, boolean isChecked) {
    // Called every time the user switches between the data from file and the data from device.
    mShowingFromFile = isChecked;
    // Device view is drawn only when a device record exists. Otherwise the file record is drawn,
    // and prepareLayout leaves every colour black because mFromDevice is null.
    if(!mShowingFromFile && mIntercom.mFromDevice != null) {
      prepareLayout(getView(), mIntercom.mFromDevice);
    }
    else {
      prepareLayout(getView(), mIntercom);
    }
  }

  @Override
  public void doPositiveClick(DialogFragment gld, int dlgId) {
  }

  @Override
  public void doNegativeClick(DialogFragment gld, int dlgId) {
  }

  /**
   * Sets the {Intercom} record to show.
   * 
   * @param intercom
   */
  public void setIntercom(Intercom intercom) {
    mIntercom = intercom;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mParentActivity = (MainActivity)activity;
      // Takes the record from the activity, replacing any record given earlier through
      // setIntercom. If the cast fails, the exception is only printed and mParentActivity stays
      // null.
      mIntercom = mParentActivity.mIntercom;      
    } catch(ClassCastException cce) {
      cce.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The view is inflated without attaching it, because the container adds the returned view
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_intercom_card, container, false);
    if(mIntercom != null) {
      TextView mi = (TextView) rootView.findViewById(R.id.textViewDetails);
      mi.setText(mIntercom.mName);
      Apartment apt = mIntercom.mParent;
      // Block and stair codes come from the activity's current block and stair, not from the
      // intercom record.
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$verticalMergedItem1);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( new String(mParentActivity.mBlock.mBlockCode) );
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$verticalMergedItem2);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( new String(mParentActivity.mStair.mStairCode) );
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$verticalMergedItem3);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( apt.getFloorCode() );
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$verticalMergedItem4);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( apt.getAptCode() );
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$intercomnumber);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( Integer.toString(mIntercom.mId) );
      mi = (TextView) rootView.findViewById(R.id.layout_intercom$apartmentnumber);
      mi.setTextColor(getResources().getColor(R.color.Black));
      mi.setText( Integer.toString(apt.mPort) );

      TableLayout tl;
      View v = rootView.findViewById(R.id.doorphones_card_listitem);
      mi = (TextView)v.findViewById(R.id.ListItem$textViewTitle);
      mi.setText(R.string.doorphones);
      ImageView iv = null;
      mi.setBackgroundResource(R.color.teal500);
      TableRow tr;
      int counter;
      IpervoiceElement ie;
      // Builds one row per door phone. Each row's id is its list index, and addView at that index
      // keeps child order equal to list order. OnIntercomDoorPhoneRowListener and prepareLayout's
      // getChildAt both rely on this.
      for(counter = 0; counter<mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size(); counter++) {
        ie = mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.get(counter);

        tl = (TableLayout) v.findViewById(R.id.TableLayout$listview);
        // The row is inflated with no parent, so it is added to the table explicitly below.
        tr = (TableRow) inflater.inflate(R.layout.tablerow_listitem, null);
        tr.setId(counter);
        mi = (TextView) tr.findViewById(R.id.ListItem$textView);
        mi.setText(ie.toString());
        iv = (ImageView) tr.findViewById(R.id.ListItem$imageView);
        iv.setImageResource(ie.getIconID());
        tr.setOnClickListener(new OnIntercomDoorPhoneRowListener());
        tl.addView(tr, counter);

      }
    }

    mSwitch = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
    mSwitch.setChecked(mShowingFromFile);

    // The two conditions exclude each other. With the switch off and no device record, neither
    // runs, and the values set above stay on screen.
    if(mShowingFromFile) {
      prepareLayout(rootView, mIntercom);
    } 
    if(!mShowingFromFile && mIntercom.mFromDevice != null) {
      prepareLayout(rootView, mIntercom.mFromDevice);
    } 
    
    mDownloadButton = (Button)rootView.findViewById(R.id.buttonDownloadIntercom);
    mDownloadButton.setOnClickListener(mParentActivity);
    mUploadButton = (Button)rootView.findViewById(R.id.buttonUploadIntercom);
    mUploadButton.setOnClickListener(mParentActivity);
    // The listener is attached after setChecked, so setting the switch's starting state does not
    // trigger a redraw.
    mSwitch.setOnCheckedChangeListener(this);

    return rootView;
  }
  
  /**
   * The numbers come from the record passed in, and door phone rows keep the file names, which
   * device door phones lack. Colours always compare mIntercom with mIntercom.mFromDevice,
   * whichever record is shown.
   */
  protected void prepareLayout(View rootView, Intercom intercom) {
    int green = getResources().getColor(R.color.Green);
    int red = getResources().getColor(R.color.Red);
    int black = getResources().getColor(R.color.Black);

    SwitchCompat swi = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);     
    // The switch stays hidden until a device record exists, so the user can only flip to device
    // view once there is something to compare.
    swi.setVisibility(mIntercom.mFromDevice == null? View.GONE : View.VISIBLE);

    TextView mi = (TextView) rootView.findViewById(R.id.layout_intercom$intercomnumber);     
    mi.setTextColor(black);
    if(mIntercom.mFromDevice != null && !mShowingFromFile) {
      // Example: file id 7 and device id 7 show green; a device id of 8 shows red. The text is
      // still the id of the record passed in.
      mi.setTextColor(mIntercom.mId == mIntercom.mFromDevice.mId? green : red );
    }
    mi.setText(Integer.toString(intercom.mId));
    mi = (TextView) rootView.findViewById(R.id.layout_intercom$apartmentnumber);
    mi.setTextColor(black);
    if(mIntercom.mFromDevice != null && mIntercom.mParent != null && !mShowingFromFile) {
      // The apartment number is compared through the parent apartments' mPort values, the same
      // field the text shows.
      mi.setTextColor( mIntercom.mParent.mPort == mIntercom.mFromDevice.mParent.mPort? green : red ); 
    }
    mi.setText(Integer.toString(intercom.mParent.mPort));
    
    View v = rootView.findViewById(R.id.doorphones_card_listitem);
    TableLayout tl = (TableLayout) v.findViewById(R.id.TableLayout$listview);
    TableRow tr;
    TextView mi2;
    ImageView iv;
    IntercomDoorPhone idp;
    // Declared outside the loop and assigned only when a device record exists, so with no device
    // record it stays null.
    IntercomDoorPhone idp1 = null;
    for(int counter = 0; counter<intercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size(); counter++) {
      idp = mIntercom.getDoorPhone(counter);
      if(mIntercom.mFromDevice != null) {
        idp1 = mIntercom.mFromDevice.getDoorPhone(counter);
      }
      
      // A row is updated only when both the file and the device door phone exist at that index.
      // Rows without a pair keep the text, icon and colour they last had.
      if(idp != null && idp1 != null) {
        tr = (TableRow)tl.getChildAt(counter);
        mi2 = (TextView)tr.findViewById(R.id.ListItem$textView);
        mi2.setTextColor(black);
        if(idp1 != null && !mShowingFromFile) {
          // Door phones are compared only by button code. Call types were copied from the file in
          // setDataFromDevice, so they always match.
          mi2.setTextColor( idp.hasSameButtonCode(idp1) ? green : red ); 
        }
        mi2.setText( mIntercom.getDoorPhone(counter).toString() );
        iv = (ImageView)tr.findViewById(R.id.ListItem$imageView);
        iv.setImageResource(idp.getIconID());
      }
    }

  }
  
  @Override
  public String getPageTitle(Context context) {
    // The title is the intercom's name, or the generic intercom string when no record is set.
    String typeName = context.getResources().getString(R.string.intercom);
    if(mIntercom != null) {
      typeName = mIntercom.mName;
    }
    return typeName;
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
    // pos is used as the index into the door phone list, and the element is cast to
    // IntercomDoorPhone.
    mParentActivity.OnIntercomDoorPhoneSelected(
        pos, (IntercomDoorPhone) mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.get(pos), this
        );
    
  }

  @Override
  public void setDataFromDevice(ParserLoadRecord parser) {
    View rootView = getView();
    // The cast throws if the parser is a different type. A null parser skips everything, including
    // the redraw.
    this.mParserLoadIntercom = (ParserLoadIntercom)parser;
    if( mParserLoadIntercom != null ) {    
      // If parsing fails, mFromDevice keeps its earlier value, but the count check and the switch
      // to device view still run.
      if( mParserLoadIntercom.parseDataPackets() ) {
        mIntercom.mFromDevice = mParserLoadIntercom.mIntercom;
        int i;
        IntercomDoorPhone idp;
        // Pairs the door phone at index i in the file with the one at the same index on the
        // device.
        for(i=0; i<mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size(); i++) {
          idp = mIntercom.getDoorPhone(i);
          idp.mFromDevice = mParserLoadIntercom.mIntercom.getDoorPhone(i);
          // Device door phones get the file's call types, so in device view only button codes are
          // compared. A door phone the device lacks keeps none, and the count alert tells of it.
          for(int ii=0; idp.mFromDevice != null && ii<idp.mCallType.length; ii++) {
            idp.mFromDevice.mCallType[ii] = idp.mCallType[ii];
          }
        }
      }
      // Runs only after mFromDevice is assigned, so the counts it compares come from the new
      // device record.
      checkConsistency();
      // Clearing the switch calls onCheckedChanged, which redraws the card with the device record.
      // An already cleared switch fires nothing, so the redraw is called directly.
      if (mSwitch.isChecked()) mSwitch.setChecked(false);
      else onCheckedChanged(mSwitch, false);
    }
  }
 
  private void checkConsistency() {
    // Example: 4 door phones in the file and 3 on the device format the message with "4" and "3".
    // Equal counts, or no device record, show nothing.
    if(mIntercom.mFromDevice != null && mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size() != mIntercom.mFromDevice.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size()) {
      GenericAlertDialog dlg = GenericAlertDialog.newInstance(this,
          MainActivity.DLG_DATA_CONSISTENCY, 
          getResources().getString(R.string.alert),
          GenericAlertDialog.OK_BUTTON,
          android.R.drawable.ic_dialog_alert,
          String.format(getResources().getString(R.string.doorphonesdontmatch), 
                        Integer.toString(mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size()),
                        Integer.toString(mIntercom.mFromDevice.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size())
                        )
          );
      // Not cancelable, so the user has to press OK. DLG_DATA_CONSISTENCY is passed back to
      // doPositiveClick, which does nothing here.
      dlg.setCancelable(false);
      dlg.show(getActivity().getSupportFragmentManager(), "dialog");
    }
  }
  
  @Override
  public void onClick(View v) {
    // Flipping the switch on selects the file record; flipping it off passes mFromDevice straight
    // to prepareLayout.
    switch(v.getId()) {
    case R.id.toggleButtonDevice: 
      boolean on = ((SwitchCompat) v).isChecked();
      if (on) {
        mShowingFromFile = true;
        prepareLayout(getView(), mIntercom);
      } else {
        mShowingFromFile = false;
        prepareLayout(getView(), mIntercom.mFromDevice);
      }
      break;
    }
    
  }

  /**
   * Click listener for a door phone row.
   */
  protected class OnIntercomDoorPhoneRowListener implements View.OnClickListener {

    public OnIntercomDoorPhoneRowListener() {
      super();
    }
    
    @Override
    public void onClick(View v) {
      // A null view is ignored, so no lookup is made.
      if(v == null) {
        return;
      }
      
      // The view id is the list index set on the row in onCreateView, so it selects the matching
      // door phone.
      mParentActivity.OnIntercomDoorPhoneSelected(
          v.getId(), (IntercomDoorPhone) mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.get(v.getId()), CardIntercomFragmentIntf.this
          );
      
    }
    
  }
  
}
