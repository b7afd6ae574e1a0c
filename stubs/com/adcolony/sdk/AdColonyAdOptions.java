// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. See AdColony.java.
package com.adcolony.sdk;

public class AdColonyAdOptions
{
	public AdColonyAdOptions enableConfirmationDialog(boolean bEnable) { return this; }

	public AdColonyAdOptions enableResultsDialog(boolean bEnable) { return this; }

	public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata kMetadata) { return this; }
}
