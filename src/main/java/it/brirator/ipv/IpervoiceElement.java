/*
 * Common view of parsed items shown in lists: an icon resource id plus display text.
 */
package it.brirator.ipv;

public interface IpervoiceElement
{
	public int getIconID();
	
	public String toString();
}
