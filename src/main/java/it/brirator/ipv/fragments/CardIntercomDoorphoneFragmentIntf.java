/*
 * A Fragment that shows one intercom door phone as a card: its name, the block, stair, floor and
 * apartment codes, its number, and seven button rows each giving a call type and a button code.
 * The door phone is set with setDoorPhone, and onCreateView reads the apartment from the
 * MainActivity stored in onAttach. A switch chooses between the copy read from file and its
 * mFromDevice copy, and prepareLayout redraws the rows for the chosen copy. setDataFromDevice
 * takes a parsed device record, finds the entry with the same id, and writes that entry's button
 * codes over the rows.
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
import android.widget.CompoundButton;
import android.widget.TextView;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Block;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.IntercomDoorPhone;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Stair;
import it.brirator.ipv.messages.ParserLoadIntercom;
import it.brirator.ipv.messages.ParserLoadRecord;

/**
 * Fragment that shows an IPV Intercom Doorphone
 */
public class CardIntercomDoorphoneFragmentIntf extends Fragment implements IperVoiceFragmentIntf, CompoundButton.OnCheckedChangeListener {
	/**
	 * The door phone read from file; every row takes its call type from this object, whichever
	 * copy is being shown.
	 */
	protected IntercomDoorPhone mIntercomDoorPhone = null;
	protected MainActivity mParentActivity = null;

	/**
	 * True shows the file copy and false shows mFromDevice; it starts true and only the switch
	 * changes it.
	 */
	protected boolean mShowingFromFile = true;

	/**
	 * Identifier returned by getIdentifier; it stays 1 until setIdentifier is called.
	 */
	private long mId = 1L;

	public CardIntercomDoorphoneFragmentIntf(){
		mIntercomDoorPhone = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Must be called before onCreateView; if it is not, the card keeps the layout's own texts.
	 */
	public void setDoorPhone(IntercomDoorPhone dp){
		mIntercomDoorPhone = dp;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast keeps the MainActivity so onCreateView can read its mApartment.
			mParentActivity = (MainActivity) activity;
		}
		catch (ClassCastException cce) {
			cce.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intercomdoorphone_card, container, false);
		// With no door phone the inflated layout is returned unchanged.
		if (null != mIntercomDoorPhone) {
			((TextView) rootView.findViewById(R.id.textViewDetails)).setText(mIntercomDoorPhone.mName);
			// Location labels come from the apartment, then its decoder, stair and block through
			// the mParent links. Each link is checked for null, so a missing link leaves that
			// label and all higher ones at the layout's text.
			Apartment apt = mParentActivity.mApartment;
			if (null != apt) {
				((TextView) rootView.findViewById(R.id.layout_intercomdoorphone$verticalMergedItem3)).setText(apt.getFloorCode());
				((TextView) rootView.findViewById(R.id.layout_intercomdoorphone$verticalMergedItem4)).setText(apt.getAptCode());
			}

			Decoder decoder = null;
			if (null != apt) {
				decoder = apt.mParent;
			}
			Stair stair = null;
			if (null != decoder) {
				stair = decoder.mParent;
			}
			if (null != stair) {
				((TextView) rootView.findViewById(R.id.layout_intercomdoorphone$verticalMergedItem2)).setText(new String(stair.mStairCode));
			}
			Block block = null;
			if (null != stair) {
				block = stair.mParent;
			}
			if (null != block) {
				((TextView) rootView.findViewById(R.id.layout_intercomdoorphone$verticalMergedItem1)).setText(new String(block.mBlockCode));
			}
			((TextView) rootView.findViewById(R.id.layout_intercomdoorphone$doorphonenumber)).setText(Integer.toString(mIntercomDoorPhone.mId));

			((SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice)).setChecked(mShowingFromFile);
			((SwitchCompat) rootView.findViewById(R.id.toggleButtonDevice)).setOnCheckedChangeListener(this);

			// The switch is checked before its listener is attached, so this setChecked does not
			// fire onCheckedChanged; the branch picks which copy fills the rows.
			if (mShowingFromFile) {
				prepareLayout(rootView, mIntercomDoorPhone);
			}
			else {
				prepareLayout(rootView, mIntercomDoorPhone.mFromDevice);
			}
		}

		return rootView;
	}


	/**
	 * Fills the seven rows for index 0 to 6: the label from R.array.buttons, the call type from
	 * mIntercomDoorPhone, and the apartment code from idp through getButtonCode. The switch is
	 * shown only when a device copy exists.
	 */
	protected void prepareLayout(View rootView, IntercomDoorPhone idp) {
		final int GREEN = getResources().getColor(R.color.Green);
		final int RED = getResources().getColor(R.color.Red);
		final int BLACK = getResources().getColor(R.color.Black);

		(rootView.findViewById(R.id.toggleButtonDevice)).setVisibility((null != mIntercomDoorPhone.mFromDevice) ? View.VISIBLE : View.GONE);

		// Button labels and call-type views are looked up inside this container, and
		// apartment-code views are looked up in rootView.
		View v = rootView.findViewById(R.id.buttons_card_listitem);
		((TextView) v.findViewById(R.id.button1)).setText(getResources().getStringArray(R.array.buttons)[0]);
		TextView codeValue = (TextView)v.findViewById(R.id.code1);
		// Colors are reset to black on every call, because the switch reruns this method on views
		// that keep their earlier colors.
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[0]));
		TextView aptValue = (TextView) rootView.findViewById(R.id.apt1);
		aptValue.setTextColor(BLACK);
		// Colors are compared only when the device copy is shown. Example: file code 12 and device
		// code 12 gives green; file code 12 and device code 15 gives red.
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[0] == mIntercomDoorPhone.mFromDevice.mButtonCode[0]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 0));

		((TextView) v.findViewById(R.id.button2)).setText(getResources().getStringArray(R.array.buttons)[1]);
		codeValue = (TextView)v.findViewById(R.id.code2);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[1]));
		aptValue = (TextView) rootView.findViewById(R.id.apt2);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[1] == mIntercomDoorPhone.mFromDevice.mButtonCode[1]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 1));

		((TextView) v.findViewById(R.id.button3)).setText(getResources().getStringArray(R.array.buttons)[2]);
		codeValue = (TextView)v.findViewById(R.id.code3);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[2]));
		aptValue = (TextView) rootView.findViewById(R.id.apt3);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[2] == mIntercomDoorPhone.mFromDevice.mButtonCode[2]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 2));

		((TextView) v.findViewById(R.id.button4)).setText(getResources().getStringArray(R.array.buttons)[3]);
		codeValue = (TextView)v.findViewById(R.id.code4);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[3]));
		aptValue = (TextView) rootView.findViewById(R.id.apt4);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[3] == mIntercomDoorPhone.mFromDevice.mButtonCode[3]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 3));

		((TextView) v.findViewById(R.id.button5)).setText(getResources().getStringArray(R.array.buttons)[4]);
		codeValue = (TextView)v.findViewById(R.id.code5);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[4]));
		aptValue = (TextView) rootView.findViewById(R.id.apt5);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[4] == mIntercomDoorPhone.mFromDevice.mButtonCode[4]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 4));

		((TextView) v.findViewById(R.id.button6)).setText(getResources().getStringArray(R.array.buttons)[5]);
		codeValue = (TextView)v.findViewById(R.id.code6);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[5]));
		aptValue = (TextView) rootView.findViewById(R.id.apt6);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[5] == mIntercomDoorPhone.mFromDevice.mButtonCode[5]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 5));

		((TextView) v.findViewById(R.id.button7)).setText(getResources().getStringArray(R.array.buttons)[6]);
		codeValue = (TextView)v.findViewById(R.id.code7);
		codeValue.setTextColor(BLACK);
		codeValue.setText(getCallType(mIntercomDoorPhone.mCallType[6]));
		aptValue = (TextView) rootView.findViewById(R.id.apt7);
		aptValue.setTextColor(BLACK);
		if ((null != mIntercomDoorPhone.mFromDevice) && ! mShowingFromFile) {
			aptValue.setTextColor((mIntercomDoorPhone.mButtonCode[6] == mIntercomDoorPhone.mFromDevice.mButtonCode[6]) ? GREEN : RED);
		}
		aptValue.setText(getButtonCode(idp, 6));

	}

	@Override
	public String getPageTitle(Context ctx) {
		return ctx.getResources().getString(R.string.doorphone);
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
		// The cast means any other ParserLoadRecord subclass throws ClassCastException.
		ParserLoadIntercom intercomParser = (ParserLoadIntercom) parser;
		boolean found = false;
		int count = 0;
		View rootView = getView();
		IntercomDoorPhone idp = null;

		// If parseDataPackets returns false, the view is left unchanged.
		if (intercomParser.parseDataPackets()) {
			// Stops at the first entry whose id equals this door phone's id and skips null entries.
			// count is still incremented after the match, but idp keeps the matched entry.
			while (!found && count < intercomParser.mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size()) {
				idp = (IntercomDoorPhone) intercomParser.mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.get(count);
				if (idp != null) {
					found = (idp.mId == mIntercomDoorPhone.mId);
				}
				count++;
			}

			// Only a match changes the view. The number cell and the seven apartment cells get a
			// light-blue background and the device entry's codes. Call types, text colors and
			// mFromDevice are left as they are. Which codes show still depends on the file copy's
			// call types.
			if (found) {
				TextView deviceValue = (TextView) rootView.findViewById(R.id.layout_intercomdoorphone$doorphonenumber);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(Integer.toString(mIntercomDoorPhone.mId));
				deviceValue = (TextView) rootView.findViewById(R.id.apt1);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 0));
				deviceValue = (TextView) rootView.findViewById(R.id.apt2);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 1));
				deviceValue = (TextView) rootView.findViewById(R.id.apt3);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 2));
				deviceValue = (TextView) rootView.findViewById(R.id.apt4);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 3));
				deviceValue = (TextView) rootView.findViewById(R.id.apt5);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 4));
				deviceValue = (TextView) rootView.findViewById(R.id.apt6);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 5));
				deviceValue = (TextView) rootView.findViewById(R.id.apt7);
				deviceValue.setBackgroundColor(getResources().getColor(R.color.Light_Sky_Blue2));
				deviceValue.setText(getButtonCode(idp, 6));

			}
		}
	}

	/**
	 * -1 stands for no call type and shows R.string.none. Any other value is an index into
	 * R.array.calltype; for example, 2 picks the array's third entry.
	 */
	public String getCallType(int calltype) {
		if (-1 != calltype)
			return getResources().getStringArray(R.array.calltype)[calltype];
		else
			return getResources().getString(R.string.none);
	}

	/**
	 * Shows dp's code only when the file copy's call type at this index is INT or APT. This holds
	 * even when dp is the device copy. Any other type gives an empty string. Example: APT at index
	 * 3 with dp.mButtonCode[3] = 21 gives "21".
	 */
	public String getButtonCode(IntercomDoorPhone dp, int dpNumber) {
		String txt;
		if ((IntercomDoorPhone.INT == mIntercomDoorPhone.mCallType[dpNumber])
				|| (IntercomDoorPhone.APT == mIntercomDoorPhone.mCallType[dpNumber]))
			txt = Integer.toString(dp.mButtonCode[dpNumber]);
		else
			txt = new String("");
		return txt;
	}

	/**
	 * Checked shows the file copy and unchecked shows the device copy. The rows of the current
	 * view are redrawn in place, so text colors are recomputed each time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mShowingFromFile = true;
			prepareLayout(getView(), mIntercomDoorPhone);
		}
		else {
			mShowingFromFile = false;
			prepareLayout(getView(), mIntercomDoorPhone.mFromDevice);
		}
	}
}
