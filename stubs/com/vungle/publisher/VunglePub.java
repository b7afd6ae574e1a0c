// Stand-in for the Vungle SDK 5 (com.vungle.publisher), which no registry here serves: only the members that
// XComics calls, written from its callers, each logging what it is asked and what it answers. init fails
// with no network; an ad plays to the end for a placement given to a successful init, and is unable to
// play for any other.
package com.vungle.publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub
{
	private static final String TAG = "Vungle(stub)";
	private static final VunglePub s_kInstance = new VunglePub();

	private final List<String> m_kPlacements = new ArrayList<>();
	private final List<VungleAdEventListener> m_kListeners = new ArrayList<>();
	private final AdConfig m_kConfig = new AdConfig();

	public static VunglePub getInstance() { return s_kInstance; }

	public void init(Context kContext, String strAppID, String[] strPlacements, VungleInitListener kListener)
	{
		m_kPlacements.clear();
		ConnectivityManager kNetwork = (ConnectivityManager) kContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (strAppID == null || strAppID.isEmpty() || strPlacements == null || strPlacements.length == 0 || kNetwork.getActiveNetworkInfo() == null)
		{
			Log.i(TAG, "init " + strAppID + ": failure");
			kListener.onFailure(new IllegalStateException("app id, placements and a network are required"));
			return;
		}
		m_kPlacements.addAll(Arrays.asList(strPlacements));
		Log.i(TAG, "init " + strAppID + " " + m_kPlacements + ": success");
		kListener.onSuccess();
	}

	public void clearAndSetEventListeners(VungleAdEventListener... kListeners)
	{
		Log.i(TAG, "clearAndSetEventListeners");
		m_kListeners.clear();
		m_kListeners.addAll(Arrays.asList(kListeners));
	}

	public void removeEventListeners(VungleAdEventListener... kListeners)
	{
		Log.i(TAG, "removeEventListeners");
		m_kListeners.removeAll(Arrays.asList(kListeners));
	}

	public AdConfig getGlobalAdConfig() { return m_kConfig; }

	public void onPause()  { Log.i(TAG, "onPause"); }

	public void onResume() { Log.i(TAG, "onResume"); }

	public void playAd(String strPlacement, AdConfig kConfig)
	{
		boolean bPlayable = m_kPlacements.contains(strPlacement);
		Log.i(TAG, "playAd " + strPlacement + (bPlayable ? ": played to the end" : ": unable to play"));
		for (VungleAdEventListener kListener : new ArrayList<>(m_kListeners))
		{
			if (bPlayable)
			{
				kListener.onAdStart(strPlacement);
				kListener.onAdEnd(strPlacement, true, false);
			}
			else
			{
				kListener.onUnableToPlayAd(strPlacement, "placement not initialised");
			}
		}
	}
}
