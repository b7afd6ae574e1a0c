// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. See AdColony.java.
package com.adcolony.sdk;

public class AdColonyReward
{
	private final boolean m_bSuccess;

	AdColonyReward(boolean bSuccess) { m_bSuccess = bSuccess; }

	public boolean success() { return m_bSuccess; }
}
