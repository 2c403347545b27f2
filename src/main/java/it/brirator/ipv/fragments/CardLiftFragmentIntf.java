/*
 * Shows a lift record's name and code as a card, with a switch between the file record and a copy
 * read from the device. setDataFromDevice stores the parsed lift as mFromDevice and turns the
 * switch off. onCheckedChanged then sets mShowingFromFile and redraws through prepareLayout. In
 * device view the code turns green when file and device codes match, red otherwise. Clicks on the
 * download and upload buttons go to the parent activity.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.brirator.ipv.Lift;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.messages.ParserLoadLift;
import it.brirator.ipv.messages.ParserLoadRecord;

/**
 * A fragment that shows the properties of {link Lift} record.
 */
public class CardLiftFragmentIntf extends Fragment implements 
  IperVoiceFragmentIntf, CompoundButton.OnCheckedChangeListener {
  
  protected Lift mLift = null;
  protected MainActivity mParentActivity = null;
  protected Button mDownloadButton = null;
  protected Button mUploadButton = null; 
  /**
   * True shows the file record and false the device record; it starts true.
   */
  boolean mShowingFromFile = true;
  private long mId = 1L;
  SwitchCompat mSwitch = null;


  /**
   * Default constructor.
   * <p>After the fragment has been created, call {setLift} to set the 
   * {Lift} to show.
   */
  public CardLiftFragmentIntf() {
    mLift = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Sets the {Lift} record to show.
   * 
   * @param lift
   */
  public void setLift(Lift lift) {
    mLift = lift;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Unlike the intercom card, the record is not read from the activity here. setLift must
      // supply it, or onCreateView draws nothing.
      mParentActivity = (MainActivity)activity;
    } catch(ClassCastException cce) {
      cce.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_lift_card, container, false);
    if(mLift != null) {
      
      // At most one of the two branches draws. With the switch off and no device record, neither
      // does.
      if(mShowingFromFile) {
        prepareLayout(rootView, mLift);
      } 
      
      if(mLift.mFromDevice != null) {
        if(!mShowingFromFile) {
          prepareLayout(rootView, mLift.mFromDevice);
        }
      }

    }

    mSwitch = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
    mSwitch.setChecked( mShowingFromFile );
    // The listener is attached after the starting state is set, so that setChecked does not call
    // onCheckedChanged.
    mSwitch.setOnCheckedChangeListener(this);
    mDownloadButton = (Button)rootView.findViewById(R.id.buttonDownloadLift);
    mDownloadButton.setOnClickListener(mParentActivity);
    mUploadButton = (Button)rootView.findViewById(R.id.buttonUploadLift);
    mUploadButton.setOnClickListener(mParentActivity);
    return rootView;
  }
  
  protected void prepareLayout(View rootView, Lift lift) {
    int color = getResources().getColor(R.color.Green);
    int red =  getResources().getColor(R.color.Red);
    int black = getResources().getColor(R.color.Black); 
    TextView mi = (TextView) rootView.findViewById(R.id.textViewDetails);
    // The name always comes from mLift, while the code comes from the record passed in.
    mi.setText(mLift.mName);
    SwitchCompat swi = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
    swi.setVisibility(mLift.mFromDevice == null? View.GONE : View.VISIBLE);  
    // The switch is set to the value it already holds when this runs from onCheckedChanged, so no
    // new change event fires.
    swi.setChecked(mShowingFromFile);
    String liftcode = new String(lift.mCode);
    mi = (TextView) rootView.findViewById(R.id.layout_lift$liftcode);
    mi.setTextColor(black);
    if(mLift.mFromDevice != null && !mShowingFromFile) {
      // The comparison is always between mLift and its device copy, whichever record is shown.
      mi.setTextColor(!mLift.hasSameCodeAs(mLift.mFromDevice) ? red : color );
    }
    mi.setText(liftcode);
  }    

  @Override
  public String getPageTitle(Context context) {
    return context.getResources().getString(R.string.lift);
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
  public void setDataFromDevice(ParserLoadRecord parser) {
    ParserLoadLift pll = (ParserLoadLift) parser;
    View rootView = getView();
    if(pll != null) {
      // If parsing fails, the card stays as it is and the switch is not touched.
      if( pll.parseDataPackets() ) {
        mLift.mFromDevice = pll.mLift;
        // Clearing the switch redraws through onCheckedChanged; an already cleared switch fires
        // nothing, so the redraw is called directly.
        if (mSwitch.isChecked()) mSwitch.setChecked(false);
        else onCheckedChanged(mSwitch, false);
      }
    }    
    
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The flag is set before prepareLayout because prepareLayout reads it to choose the colour.
    if(isChecked) {
      mShowingFromFile = true;
      prepareLayout(getView(), mLift);      
    }
    else {
      mShowingFromFile = false;
      prepareLayout(getView(), mLift.mFromDevice);
    }
  }
  
}
