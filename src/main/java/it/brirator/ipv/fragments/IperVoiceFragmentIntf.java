/*
 * Contract for card fragments: a page title, a host-assigned identifier, and a hook that receives
 * device data parsers.
 */
package it.brirator.ipv.fragments;

import android.content.Context;

import it.brirator.ipv.messages.ParserLoadRecord;

public interface IperVoiceFragmentIntf 
{
	public static final String INDEX = "index";
	
	public int mPosition = 0;
	
	public String getPageTitle(Context context);
	
	public void setIdentifier(long id);
	
	public long getIdentifier();
	
	public void setDataFromDevice(ParserLoadRecord parser);
}
