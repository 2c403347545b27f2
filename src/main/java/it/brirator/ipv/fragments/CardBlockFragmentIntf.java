/*
 * Shows one block as a card: its name, its code and one clickable table row per stair. A stair
 * choice is passed on to the hosting MainActivity. setBlock must be called before the view is
 * created; with no block, the inflated layout is returned with nothing filled in. Each row's view
 * id is its index in mBlock.mStairtList, and a click uses that id to look the stair back up. The
 * table order must therefore stay the same as the list order.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.brirator.ipv.Block;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.ListItemAdapter;
import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.Stair;
import it.brirator.ipv.messages.ParserLoadRecord;

public class CardBlockFragmentIntf extends Fragment implements IperVoiceFragmentIntf, AdapterView.OnItemClickListener {

    /**
     * Interface that defines methods that must be invoked when a stair is clicked.
     */
    public interface OnStairSelectedListener {
        /**
         * Receives the stair's index in the block's stair list, the Stair at that index, and the
         * fragment that raised the selection.
         */
        void OnStairSelected(int position, Stair s, android.support.v4.app.Fragment fragment);
    }

    /**
     * Starts at 1 until setIdentifier replaces it; getIdentifier returns it unchanged.
     */
    private long mId = 1;
    protected Block mBlock = null;
    protected MainActivity mParentActivity = null;
    protected ArrayAdapter<IpervoiceElement> mStairArrayAdapter = null;

    public CardBlockFragmentIntf() {
        mBlock = null;
    }

    public void setBlock(Block block) {
        this.mBlock = block;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a MainActivity, the exception is only printed and mParentActivity
            // stays null, so both click paths then drop selections silently.
            mParentActivity = (MainActivity) activity;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_block_card, container, false);

        if (mBlock != null) {
            mStairArrayAdapter = new ListItemAdapter(this.getActivity(),
                    R.id.ListItem$textView, mBlock.mStairtList);

            for (int counter = 0; counter < mBlock.mStairtList.size(); counter++) {
                IpervoiceElement ie = mBlock.mStairtList.get(counter);

                // The table lookup is repeated on every pass but always finds the same TableLayout
                // in rootView.
                final android.widget.TableLayout tl = (android.widget.TableLayout) rootView.findViewById(R.id.TableLayout$listview);
                android.widget.TableRow tr = (android.widget.TableRow) inflater.inflate(R.layout.tablerow_listitem, null);
                // The row id doubles as the list index; OnStairRowListener reads it back, so the
                // third stair gets id 2 and resolves to mStairtList.get(2).
                tr.setId(counter);

                ((TextView) tr.findViewById(R.id.ListItem$textView)).setText(ie.toString());
                ((ImageView) tr.findViewById(R.id.ListItem$imageView)).setImageResource(ie.getIconID());
                tr.setOnClickListener(new OnStairRowListener());

                // Inserting at position counter keeps the table rows in list order, which the
                // id-to-index lookup depends on.
                tl.addView(tr, counter);
            }

            TextView tv = (TextView) rootView.findViewById(R.id.textViewDetails);
            tv.setText(mBlock.mBlockName);

            tv = (TextView) rootView.findViewById(R.id.layout_block$blockcode);
            tv.setText(new String(mBlock.mBlockCode));

            tv = (TextView) rootView.findViewById(R.id.ListItem$textViewTitle);
            tv.setText(R.string.stairs);
            tv.setBackgroundResource(R.color.teal500);
        }

        return rootView;
    }

    @Override
    public String getPageTitle(Context context) {
        String str = context.getResources().getString(R.string.block);
        if (mBlock != null) {
            // With a block set, the title is the localized "block" string, a space, and the block
            // code, for example "Block " followed by the code text.
            str = str + " " + new String(mBlock.mBlockCode);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is forwarded only when the host was successfully cast in onAttach.
        if (mParentActivity != null) {
            // Send signal to parent for new index selection
            mParentActivity.OnStairSelected(position, (Stair) mBlock.mStairtList.get(position), this);
        }
    }

    /**
     * Device data is ignored for block cards; the method exists only to satisfy
     * IperVoiceFragmentIntf.
     */
    @Override
    public void setDataFromDevice(ParserLoadRecord parser) {
    }

    protected class OnStairRowListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // As in onItemClick, selection is forwarded only when attached to a MainActivity.
            if (v != null && mParentActivity != null) {
                // v.getId() is both the position reported to the host and the index used to fetch
                // the Stair, as assigned in onCreateView.
                mParentActivity.OnStairSelected(v.getId(), (Stair) mBlock.mStairtList.get(v.getId()), CardBlockFragmentIntf.this);
            }
        }
    }

}
