// Stand-in for the AdColony SDK, which no registry here serves: only what XComics calls. A filled ad
// expires when shown, or after EXPIRY_MS unshown, when its listener hears onExpiring.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColonyInterstitial
{
	static final long EXPIRY_MS = 60 * 60 * 1000;

	private final String m_strZoneID;
	private final AdColonyInterstitialListener m_kListener;
	private final Handler m_kHandler = new Handler(Looper.getMainLooper());
	private boolean m_bExpired;

	private final Runnable m_kExpiry = new Runnable()
	{
		@Override public void run()
		{
			m_bExpired = true;
			Log.i(AdColony.TAG, "interstitial " + m_strZoneID + ": expiring");
			m_kListener.onExpiring(AdColonyInterstitial.this);
		}
	};

	AdColonyInterstitial(String strZoneID, AdColonyInterstitialListener kListener)
	{
		m_strZoneID = strZoneID;
		m_kListener = kListener;
		m_kHandler.postDelayed(m_kExpiry, EXPIRY_MS);
	}

	public boolean isExpired() { return m_bExpired; }

	public boolean show()
	{
		if (m_bExpired)
		{
			Log.i(AdColony.TAG, "show " + m_strZoneID + ": expired, not shown");
			return false;
		}
		m_bExpired = true;
		m_kHandler.removeCallbacks(m_kExpiry);
		Log.i(AdColony.TAG, "show " + m_strZoneID + ": opened, view completed");
		m_kListener.onOpened(this);
		if (AdColony.s_kRewardListener != null)
		{
			AdColony.s_kRewardListener.onReward(new AdColonyReward(true));
		}
		return true;
	}
}
