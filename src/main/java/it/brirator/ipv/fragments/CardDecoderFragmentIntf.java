/*
 * Shows the decoder held by the host MainActivity as a card: its name, code, two timers, the
 * second-audio-channel flag of the first gateway of the decoder's parent, and four apartment rows,
 * one per port 0 to 3. A switch toggles between file values (checked) and values read from the
 * device. setDataFromDevice parses a ParserLoadDecoder, links the device decoder, gateway and
 * apartments to the file objects through their mFromDevice fields, raises alerts for ports that
 * differ, then switches to device view. prepareLayout draws file values and colours them green or
 * red against the device only in device view; prepareLayoutFromDevice overwrites them with device
 * values. onCreateView must create the four rows before prepareLayout fetches them by child index.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.Gateway;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.messages.ParserLoadRecord;

import java.util.HashMap;

/**
 * Fragment containing a list of apartments.
 */
public class CardDecoderFragmentIntf extends Fragment implements IperVoiceFragmentIntf, AdapterView.OnItemClickListener, GenericAlertDialog.GenericAlertDialogListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Interface that defines methods that must be invoked when an apartment is clicked.
     */
    public interface OnDecAptSelectedListener {
        /**
         * Receives the port (0 to 3) or list position, the Apartment found there, and the
         * originating fragment.
         */
        void OnDecAptSelected(int position, Apartment a, android.support.v4.app.Fragment fragment);
    }

    protected Decoder mDecoder = null;
    protected MainActivity mParentActivity = null;
    protected ArrayAdapter<IpervoiceElement> mApartmentArrayAdapter = null;
    protected HashMap<String, String> mChildItemMap = new HashMap<String, String>();
    /**
     * True means file view is shown. The switch's checked state mirrors this flag: checked means
     * file.
     */
    protected  boolean mShowingFromFile = true;
    protected Button mDownloadButton;
    protected ParserLoadDecoder mPld = null;
    private long mId = 1;
    SwitchCompat mSwitch = null;

    public CardDecoderFragmentIntf() {
        mDecoder = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mParentActivity = (MainActivity) activity;
            // The decoder is taken from the host rather than set by the caller, so it is only
            // available once onAttach has run.
            mDecoder = mParentActivity.mDecoder;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_decoder_card, container, false);

        if (mDecoder != null) {
            View v = rootView.findViewById(R.id.apartments_card_listitem);

            TextView tv = (TextView) v.findViewById(R.id.ListItem$textViewTitle);
            tv.setText(R.string.apartments);
            tv.setBackgroundResource(R.color.teal500);

            final android.widget.TableLayout tl = (android.widget.TableLayout) v.findViewById(R.id.TableLayout$listview);
            // Four blank rows are always created, one per port, and prepareLayout fills them or
            // hides them by child index.
            for (int portNo = 0; portNo < 4; portNo++) {
                android.widget.TableRow tr = (android.widget.TableRow) inflater.inflate(R.layout.tablerow_listitem, null);
                tr.setId(portNo);

                tl.addView(tr, portNo);
            }
        }

        mSwitch = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
        // The initial state is set before the listener is registered further down, so this call
        // does not trigger onCheckedChanged and draw a second time.
        mSwitch.setChecked(mShowingFromFile);

        // The file layout is drawn first. In device view the device values are then drawn over it.
        // With no decoder there is nothing to draw.
        if (mDecoder != null) {
            prepareLayout(rootView);
            if (!mShowingFromFile) prepareLayoutFromDevice(rootView);
        }

        mDownloadButton = (Button) rootView.findViewById(R.id.buttonDownloadDecoder);
        // Download and upload clicks are handled by the host activity, so MainActivity must be a
        // View.OnClickListener.
        mDownloadButton.setOnClickListener(mParentActivity);

        ((Button) rootView.findViewById(R.id.buttonUploadDecoder)).setOnClickListener(mParentActivity);

        mSwitch.setOnCheckedChangeListener(this);

        return rootView;
    }

    protected void prepareLayout(View rootView) {
        int colorPos = getResources().getColor(R.color.Green);
        int colorNeg = getResources().getColor(R.color.Red);
        int colorNone = getResources().getColor(R.color.Black);

        // Adjust the toggle button
        if (mDecoder.mFromDevice == null) {
            SwitchCompat btn = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
            btn.setVisibility(View.GONE);
        } else {
            SwitchCompat btn = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
            btn.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) rootView.findViewById(R.id.textViewDetails);
        tv.setText(mDecoder.mName);

        tv = (TextView) rootView.findViewById(R.id.layout_decoder$code);
        tv.setTextColor(colorNone);
        if ((mDecoder.mFromDevice != null) && !mShowingFromFile) {
            // Comparison colours apply only in device view; in file view the code stays black.
            tv.setTextColor(mDecoder.hasSameCode(mDecoder.mFromDevice) ? colorPos : colorNeg);
        }
        tv.setText(new String(mDecoder.mCode));

        tv = (TextView) rootView.findViewById(R.id.layout_decoder$t1);
        tv.setTextColor(colorNone);
        if (!mShowingFromFile && (mDecoder.mFromDevice != null)) {
            tv.setTextColor((mDecoder.mTimerT1 == mDecoder.mFromDevice.mTimerT1) ? colorPos : colorNeg);
        }
        tv.setText(Integer.toString(mDecoder.mTimerT1));

        tv = (TextView) rootView.findViewById(R.id.layout_decoder$t2);

        tv.setTextColor(colorNone);
        if (!mShowingFromFile && (mDecoder.mFromDevice != null)) {
            tv.setTextColor((mDecoder.mTimerT2 == mDecoder.mFromDevice.mTimerT2) ? colorPos : colorNeg);
        }
        tv.setText(Integer.toString(mDecoder.mTimerT2));

        CheckBox cb = (CheckBox)rootView.findViewById(R.id.layout_decoder$gatewaySecondAudioChannel);
        // Only the first gateway of the decoder's parent is consulted. A null entry hides the
        // checkbox instead of showing a stale value.
        Gateway gateway = (Gateway)mDecoder.mParent.mGatewayList.get(0);
        if (gateway != null) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(gateway.isSecondAudioChannelPresent());
            if ((gateway.mFromDevice != null) && !mShowingFromFile) {
                cb.setTextColor(gateway.mSecondAudChannel == gateway.mFromDevice.mSecondAudChannel ? colorPos : colorNeg);
            } else {
                cb.setTextColor(colorNone);
            }
        } else {
            cb.setVisibility(View.GONE);
        }

        TableLayout tl = (TableLayout) rootView.findViewById(R.id.apartments_card_listitem).findViewById(R.id.TableLayout$listview);

        for (int portNo = 0; portNo < 4; portNo++) {
            // getApartment returns null for a port with no apartment, and that row is hidden in
            // the else branch below.
            IpervoiceElement ie = mDecoder.getApartment(portNo);
            TableRow tr = ((TableRow) tl.getChildAt(portNo));

            // OnApartmentRowListener looks the apartment up by this port.
            tr.setId(portNo);
            if (ie != null) {
                tv = (TextView)tr.findViewById(R.id.ListItem$textView);
                tv.setTextColor(colorNone);
                if ((mDecoder.mFromDevice != null) && !mShowingFromFile) {
                    tv.setTextColor(((Apartment)ie).isMatchingWithDevice() ? colorPos : colorNeg);
                }
                tv.setText(ie.toString());
                ((ImageView) tr.findViewById(R.id.ListItem$imageView)).setImageResource(ie.getIconID());
                // A click listener is attached only to rows that hold an apartment, so
                // OnApartmentRowListener always finds one on its row's port.
                tr.setOnClickListener(new OnApartmentRowListener());
            } else {
                tr.setVisibility(View.GONE);
            }
        }
    }

    protected class OnApartmentRowListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v != null) {
                // The row id is the port number set in prepareLayout, so the host receives the
                // port and the file-side apartment on it.
                mParentActivity.OnDecAptSelected(v.getId(), mDecoder.getApartment(v.getId()), CardDecoderFragmentIntf.this);
            }
        }
    }

    @Override
    public String getPageTitle(Context context) {
        // Without a decoder, the page title is null.
        String str = null;
        if (mDecoder != null) {
            str = mDecoder.mName;
        }
        return str;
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
        // Send signal to parent for new index selection
        mParentActivity.OnDecAptSelected(pos, (Apartment) mDecoder.mAptSubDescriptor.mAptArrayList.get(pos), this);
    }

    @Override
    public void setDataFromDevice(ParserLoadRecord parser) {
        boolean done = false;

        // The parser must be a ParserLoadDecoder; any other ParserLoadRecord type throws
        // ClassCastException on this cast.
        mPld = (ParserLoadDecoder) parser;

        if (mPld != null) {
            done = mPld.parseDataPackets();
        }

        if (done) {
            mDecoder.mFromDevice = mPld.mDecoder;

            // The device-side gateway carries only the second-audio-channel value taken from the
            // parser; its other fields keep their defaults.
            Gateway deviceGateway = new Gateway();
            deviceGateway.mSecondAudChannel = mPld.m2ndAudioChannel;

            Gateway gateway = (Gateway)mDecoder.mParent.mGatewayList.get(0);
            if (gateway != null) {
                gateway.mFromDevice = deviceGateway;
            }

            // Update apartment list with data retrieved from device
            if (mDecoder.mAptSubDescriptor.mAptArrayList != null) {
                for (IpervoiceElement ipv : mDecoder.mAptSubDescriptor.mAptArrayList) {
                    Apartment apt = (Apartment)ipv;
                    if (apt != null) {
                        // File and device apartments are paired by port. A file apartment on a
                        // port the device lacks gets a null mFromDevice.
                        apt.mFromDevice = mDecoder.mFromDevice.getApartment(apt.mPort);
                        if (apt.mFromDevice != null) {
                            // Copying the file's call types into the device copy means the device
                            // apartment ends up holding the file's call-type values in place of
                            // whatever was parsed.
                            for (int i = 0; i < apt.mCallType.length; i++) {
                                apt.mFromDevice.mCallType[i] = apt.mCallType[i];
                            }
                        }
                    }
                }
            }

            // Alerts are raised before the view switches, so they appear over the device view as
            // it is drawn.
            checkConsistency();

            mSwitch.setVisibility(View.VISIBLE);
            mShowingFromFile = false;
            // If the switch is still checked, clearing it fires onCheckedChanged, which draws the
            // device layout. If it is already clear, no event fires, so the device layout is drawn
            // directly.
            if (mSwitch.isChecked() != mShowingFromFile) {
                mSwitch.setChecked(mShowingFromFile);
            } else {
                prepareLayoutFromDevice(getView());
            }
        }

        // On a failed parse, the decoder's device link is dropped, so later redraws fall back to
        // file values.
        if (!done) {
            mPld = null;
            mDecoder.mFromDevice = null;
        }

        if (!done) {
            // The dialog id 256 marks parse errors. Consistency alerts use DLG_DATA_CONSISTENCY.
            // doPositiveClick dismisses either.
            GenericAlertDialog dlg = GenericAlertDialog.newInstance(this,
                    256, getResources().getString(R.string.error),
                    GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_alert,
                    getResources().getString(R.string.errorparsingdata));
            dlg.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Compares the apartment on each of the four ports between file and device and shows one
     * non-cancellable alert per mismatched port. Ports are shown 1-based: a mismatch on port 0 is
     * reported as "1". Must run only after mDecoder.mFromDevice is set.
     */
    private void checkConsistency()
    {
        for (int port = 0; port < 4; port++) {
            Apartment apt2 = mDecoder.mFromDevice.getApartment(port);
            Apartment apt1 = mDecoder.getApartment(port);

            if ((apt1 == null) && (apt2 != null)) {
                // The apartment on this port is present on the device but not in the file
                GenericAlertDialog dlg = GenericAlertDialog.newInstance(this,
                        MainActivity.DLG_DATA_CONSISTENCY, getResources().getString(R.string.alert),
                        GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_alert,
                        String.format(getResources().getString(R.string.newapartmentonport), Integer.toString((apt2.mPort)+1) ));

                // With cancelling disabled, the alert can only be closed through its OK button,
                // which reaches doPositiveClick.
                dlg.setCancelable(false);
                dlg.show(getActivity().getSupportFragmentManager(), "dialog");
            }

            if ((apt1 != null) && (apt2 == null)) {
                // The apartment on this port is present in the file but not on the device
                GenericAlertDialog dlg = GenericAlertDialog.newInstance(this,
                        MainActivity.DLG_DATA_CONSISTENCY, getResources().getString(R.string.alert),
                        GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_alert,
                        String.format(getResources().getString(R.string.newapartmentonfile), Integer.toString((apt1.mPort)+1)));

                dlg.setCancelable(false);
                dlg.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Overwrites code and timers with the device values, coloured by comparison with the file.
     * Every file apartment's row is recoloured, red when the device has none on its port.
     */
    protected void prepareLayoutFromDevice(View rootView) {
        TableLayout layout = (TableLayout)rootView.findViewById(R.id.TableLayout$listview);

        int colorPos = getResources().getColor(R.color.Green);
        int colorNeg = getResources().getColor(R.color.Red);
        int colorNone = getResources().getColor(R.color.Black);

        if (rootView != null) {
            if (mDecoder.mFromDevice != null) {
                TextView tv = (TextView) rootView.findViewById(R.id.layout_decoder$code);

                // The code, T1 and T2 now show device values, coloured green where they equal the
                // file's values and red otherwise.
                tv.setTextColor(mDecoder.hasSameCode(mDecoder.mFromDevice) ? colorPos : colorNeg);
                tv.setText(new String(mDecoder.mFromDevice.mCode));

                tv = (TextView) rootView.findViewById(R.id.layout_decoder$t1);
                tv.setTextColor((mDecoder.mTimerT1 == mDecoder.mFromDevice.mTimerT1) ? colorPos : colorNeg);
                tv.setText(Integer.toString(mDecoder.mFromDevice.mTimerT1));

                tv = (TextView) rootView.findViewById(R.id.layout_decoder$t2);
                tv.setTextColor((mDecoder.mTimerT2 == mDecoder.mFromDevice.mTimerT2) ? colorPos : colorNeg);
                tv.setText(Integer.toString(mDecoder.mFromDevice.mTimerT2));

                CheckBox cb = (CheckBox)rootView.findViewById(R.id.layout_decoder$gatewaySecondAudioChannel);
                Gateway gateway = (Gateway)mDecoder.mParent.mGatewayList.get(0);
                if (gateway != null) {
                    cb.setVisibility(View.VISIBLE);
                    // This line relies on setDataFromDevice having set gateway.mFromDevice
                    // whenever mDecoder.mFromDevice is set, since it dereferences
                    // gateway.mFromDevice without a check.
                    cb.setChecked(gateway.mFromDevice.isSecondAudioChannelPresent());
                    cb.setTextColor(gateway.mSecondAudChannel == gateway.mFromDevice.mSecondAudChannel ? colorPos : colorNeg);
                } else {
                    cb.setVisibility(View.GONE);
                }

                TableLayout tl = (TableLayout) rootView.findViewById(R.id.apartments_card_listitem).findViewById(R.id.TableLayout$listview);
                for (int port = 0; port < 4; port++) {
                    final Apartment apt1 = mDecoder.getApartment(port);

                    if (apt1 != null) {
                        // The row is found by the apartment's own mPort field rather than the loop
                        // index; the two must agree for the right row to be recoloured.
                        TextView apartmentNameView = (TextView) tl.getChildAt(apt1.mPort).findViewById(R.id.ListItem$textView);
                        if (!apt1.isMatchingWithDevice()) {
                            apartmentNameView.setTextColor(getResources().getColor(R.color.Red));
                        } else {
                            apartmentNameView.setTextColor(getResources().getColor(R.color.Green));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void doPositiveClick(DialogFragment dialog, int id) {
        // Both the parse-error dialog and the consistency alerts close this way; the dialog id is
        // not inspected.
        dialog.dismiss();
    }

    @Override
    public void doNegativeClick(DialogFragment dialog, int id) {
        // do nothing
    }

    /**
     * Checked means file view. Device view is drawn only when device data exists; otherwise
     * prepareLayout runs, and with mShowingFromFile false but no device data it uses only black.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Refresh apartment list
        mShowingFromFile = isChecked;
        if (!mShowingFromFile && mDecoder.mFromDevice != null) {
            prepareLayoutFromDevice(getView());
        } else {
            prepareLayout(getView());
        }
    }
}
