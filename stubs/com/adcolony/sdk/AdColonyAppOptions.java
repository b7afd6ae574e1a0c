// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. See AdColony.java.
package com.adcolony.sdk;

public class AdColonyAppOptions
{
	public AdColonyAppOptions setUserID(String strUserID) { return this; }
}
