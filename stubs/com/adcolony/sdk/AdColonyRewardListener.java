// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. See AdColony.java.
package com.adcolony.sdk;

public interface AdColonyRewardListener
{
	void onReward(AdColonyReward reward);
}
