// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. See AdColony.java.
package com.adcolony.sdk;

public class AdColonyUserMetadata
{
	public AdColonyUserMetadata setUserAge(int iAge) { return this; }

	public AdColonyUserMetadata setUserEducation(String strEducation) { return this; }

	public AdColonyUserMetadata setUserGender(String strGender) { return this; }
}
