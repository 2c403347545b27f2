/*
 * Shows a gateway as a card: its name, block code, stair code, their upper-cased concatenation,
 * and a second-audio-channel checkbox. A switch toggles between file values and values read from
 * the device. setGateway must be called before the view is created; without a gateway, the layout
 * is returned unfilled. prepareLayout(View) fills the static text, wires the download button to
 * the host, and delegates to the two-argument form. setDataFromDevice and onCheckedChanged redraw
 * only through that two-argument form. Colours always compare mGateway with mGateway.mFromDevice,
 * whichever gateway is drawn.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.brirator.ipv.Gateway;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.messages.ParserLoadGateway;
import it.brirator.ipv.messages.ParserLoadRecord;

public class CardGatewayFragmentIntf extends Fragment implements IperVoiceFragmentIntf, CompoundButton.OnCheckedChangeListener {

    protected Gateway mGateway = null;
    protected MainActivity mParentActivity = null;
    protected Button mDownloadButton = null;
    private long mId = 1;
    /**
     * True while file values are shown. It mirrors the switch's checked state and is cleared only
     * once device data exists.
     */
    protected boolean showingFromFile = true;

    public CardGatewayFragmentIntf() {
        showingFromFile = true;
        mGateway = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setGateway(Gateway gateway) {
        this.mGateway = gateway;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a MainActivity, mParentActivity stays null and the download
            // button receives a null click listener.
            mParentActivity = (MainActivity) activity;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gateway_card, container, false);

        if (mGateway != null) {
            prepareLayout(rootView);
        }

        return rootView;
    }

    protected void prepareLayout(View rootView) {
        TextView tv = (TextView) rootView.findViewById(R.id.textViewDetails);
        tv.setText(mGateway.mName);

        String str = new String(mGateway.mBlockCode);
        tv = (TextView)rootView.findViewById(R.id.layout_gatevay$textViewBlock);
        tv.setText(str);

        // Populate stair
        str = new String(mGateway.mStairCode);
        tv = (TextView)rootView.findViewById(R.id.layout_gatevay$textViewStair);
        tv.setText(str);

        // Block and stair codes are joined and upper-cased: for example, block "a1" and stair "b"
        // give "A1B".
        str = (new String(mGateway.mBlockCode) + new String(mGateway.mStairCode)).toUpperCase();
        tv = (TextView)rootView.findViewById(R.id.layout_gateway$gatewaysip);
        tv.setText(str);

        // Set the buttons
        mDownloadButton = (Button)rootView.findViewById(R.id.buttonDownloadGateway);
        mDownloadButton.setOnClickListener(mParentActivity);

        // On a fresh view, this draws device values only if device view was active and device data
        // is already linked.
        if (!showingFromFile && (mGateway.mFromDevice != null)) {
            prepareLayout(rootView, mGateway.mFromDevice);
        } else {
            prepareLayout(rootView, mGateway);
        }

        SwitchCompat btn = (SwitchCompat)rootView.findViewById(R.id.toggleButtonDevice);
        // The switch is set before its listener is registered on the next lines, so restoring the
        // state does not trigger a redraw.
        btn.setChecked(showingFromFile);

        btn = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
        btn.setOnCheckedChangeListener(this);
    }

    /**
     * The gateway argument supplies only the checkbox's checked state. Switch visibility and
     * colours are taken from mGateway and its device link.
     */
    public void prepareLayout(View rootView, Gateway gateway) {
        int colorPos = getResources().getColor(R.color.Green);
        int colorNeg = getResources().getColor(R.color.Red);
        int colorNone = getResources().getColor(R.color.Black);

        // Adjust the toggle button
        if (mGateway.mFromDevice == null) {
            SwitchCompat btn = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
            btn.setVisibility(View.GONE);
        } else {
            SwitchCompat btn = (SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice);
            btn.setVisibility(View.VISIBLE);
        }

        CheckBox cb = (CheckBox) rootView.findViewById(R.id.layout_gateway$gatewaySecondAudioChannel);
        cb.setChecked(gateway.isSecondAudioChannelPresent());
        // Green or red marks whether file and device agree on the second audio channel, and only
        // in device view; in file view the text is black.
        if ((mGateway.mFromDevice != null) && !showingFromFile) {
            if (mGateway.mSecondAudChannel == mGateway.mFromDevice.mSecondAudChannel) {
                cb.setTextColor(colorPos);
            } else {
                cb.setTextColor(colorNeg);
            }
        } else {
            cb.setTextColor(colorNone);
        }
    }

    @Override
    public String getPageTitle(Context context) {
        // The title is always the localized "gateway" string, with no gateway-specific detail.
        return context.getResources().getString(R.string.gateway);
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
        View rootView = getView();
        boolean done = false;

        // The parser must be a ParserLoadGateway; any other ParserLoadRecord type throws
        // ClassCastException here.
        ParserLoadGateway pld = (ParserLoadGateway) parser;

        if (pld != null) {
            done = pld.parseDataPackets();
        }

        if (done) {
            // The device gateway is linked to the file gateway, which the colour comparisons in
            // prepareLayout read.
            mGateway.mFromDevice = pld.mGateway;
            showingFromFile = false;
            SwitchCompat btn = (SwitchCompat)rootView.findViewById(R.id.toggleButtonDevice);
            // Clearing the switch redraws through onCheckedChanged; an already cleared switch fires
            // nothing, so the redraw is called directly. A failed parse changes nothing on screen.
            if (btn.isChecked()) btn.setChecked(showingFromFile);
            else onCheckedChanged(btn, showingFromFile);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked always redraws with file values. Unchecked redraws with device values only if
        // they exist; otherwise the flag and screen stay as they were.
        if (isChecked) {
            showingFromFile = true;
            prepareLayout(getView(), mGateway);
        } else {
            if (mGateway.mFromDevice != null) {
                showingFromFile = false;
                prepareLayout(getView(), mGateway.mFromDevice);
            }
        }
    }
}
