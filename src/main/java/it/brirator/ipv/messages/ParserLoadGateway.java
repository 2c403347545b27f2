/*
 * Runs the decoder parsing, then wraps the second audio channel in a new Gateway; mGateway is
 * created even when parsing fails, holding 0 on a fresh parser.
 */
package it.brirator.ipv.messages;

import it.brirator.ipv.Gateway;

public class ParserLoadGateway extends ParserLoadDecoder 
{	
	//Final output parameter
	public Gateway mGateway;
	
	public ParserLoadGateway()
	{
		mGateway = null;
	}
	
	@Override
	public boolean parseDataPackets() 
	{
		boolean success = super.parseDataPackets();	
		
		//Create the common gateway
		mGateway = new Gateway();
		mGateway.mSecondAudChannel = m2ndAudioChannel;
		
		return success;
	}
}
