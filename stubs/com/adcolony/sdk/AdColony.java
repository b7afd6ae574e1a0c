// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves: only the members that
// XComics calls, written from its callers, each logging what it is asked and what it answers. configure
// remembers its zones; an interstitial is filled for those and for no other zone.
package com.adcolony.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony
{
	static final String TAG = "AdColony(stub)";

	private static final Set<String> s_kZones = new HashSet<>();
	static AdColonyRewardListener s_kRewardListener;

	public static boolean configure(Activity kActivity, AdColonyAppOptions kOptions, String strAppID, String... strZoneIDs)
	{
		s_kZones.addAll(Arrays.asList(strZoneIDs));
		Log.i(TAG, "configure " + strAppID + ": zones " + s_kZones);
		return true;
	}

	public static boolean requestInterstitial(String strZoneID, AdColonyInterstitialListener kListener, AdColonyAdOptions kOptions)
	{
		if (s_kZones.contains(strZoneID))
		{
			Log.i(TAG, "requestInterstitial " + strZoneID + ": filled");
			kListener.onRequestFilled(new AdColonyInterstitial(strZoneID, kListener));
		}
		else
		{
			Log.i(TAG, "requestInterstitial " + strZoneID + ": not filled");
			kListener.onRequestNotFilled(new AdColonyZone());
		}
		return true;
	}

	public static boolean setRewardListener(AdColonyRewardListener kListener)
	{
		Log.i(TAG, "setRewardListener");
		s_kRewardListener = kListener;
		return true;
	}

	public static boolean removeRewardListener()
	{
		Log.i(TAG, "removeRewardListener");
		s_kRewardListener = null;
		return true;
	}
}
