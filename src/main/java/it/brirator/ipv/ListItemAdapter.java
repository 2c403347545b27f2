/*
 * Android ArrayAdapter that shows each IpervoiceElement as a row. The text comes from toString and
 * the image from getIconID. It inflates R.layout.listitem only when no recycled view is passed in.
 * It also adds up the height of the views it returns, which getTotalHeight reports.
 */
package it.brirator.ipv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListItemAdapter extends ArrayAdapter<IpervoiceElement> 
{
	LayoutInflater inflater = null;
	public int mHeight = 0;
	
	protected Context mContext;
	
	public ListItemAdapter(Context con, int textViewResourceId) 
	{
		super(con, textViewResourceId);
		mContext = con;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ListItemAdapter(Context con, int textViewResourceId, ArrayList<IpervoiceElement> items) 
	{
		super(con, textViewResourceId, items);
		mContext = con;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeight  = 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		IpervoiceElement item = getItem(position);
	    View v = convertView;
	    
	    if (v == null)
	    {
	    	v = inflater.inflate(R.layout.listitem, null);
	    }
	    
	    if (item != null)
	    {
	    	TextView text = (TextView)v.findViewById(R.id.ListItem$textView);	        

	    	String aString = item.toString();
	    	text.setText(aString);
	        ImageView imageView = (ImageView)v.findViewById(R.id.ListItem$imageView);
	        imageView.setImageResource( item.getIconID() );
	    }
	    
	    // The sum grows on every getView call, including repeated calls for the same position. A
	    // view not yet laid out adds 0.
	    mHeight += v.getHeight();
	    
	    return v;
	}
	
	public int getTotalHeight()
	{
		return mHeight;
	}	
}
