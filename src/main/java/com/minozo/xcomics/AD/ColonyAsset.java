/*
 * Wraps AdColony interstitials as one ad asset in the AdManager chain: Initialize configures the
 * SDK, builds the ad options and registers a reward listener, then onResume requests an
 * interstitial whenever none is held or the held one has expired. A filled request is stored for
 * Show to play, while an unfilled request or a failed show passes control to AdManager's next
 * asset. Initialize must run before onResume, since each request reads the m_kOptions that
 * Initialize builds.
 */
package com.minozo.xcomics.AD;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.minozo.xcomics.AdAsset;
import com.minozo.xcomics.AdManager;

public class ColonyAsset extends AdAsset
{
	private final String m_strAppID = "YOUR_ADCOLONY_APP_ID";
	private final String m_strZoneID = "YOUR_ADCOLONY_ZONE_ID";
	
	private AdColonyAdOptions m_kOptions;
	/**
	 * Holds the last filled ad and is never cleared after showing, so onResume relies on isExpired
	 * to decide whether a fresh request is needed.
	 */
	private AdColonyInterstitial m_kColony;
	private final AdColonyInterstitialListener m_kListener = new AdColonyInterstitialListener()
	{
		@Override public void onRequestFilled(AdColonyInterstitial ad) 
		{
			m_kColony = ad;
		}

		@Override public void onRequestNotFilled(AdColonyZone zone) 	{AdManager.GetInstance().NextAsset();}
		@Override public void onOpened(final AdColonyInterstitial ad)   {}
		// Re-requests with this same listener, so a new fill can replace the ad held in m_kColony.
		@Override public void onExpiring(final AdColonyInterstitial ad) {AdColony.requestInterstitial(m_strZoneID, this, m_kOptions);}
	};
	
	public ColonyAsset()
	{
		
	}
	
	@Override
	public void Initialize(final Activity kActivity)
	{
		AdColonyAppOptions kAppOptions = new AdColonyAppOptions().setUserID("YOUR_ADCOLONY_USER_ID");
		AdColony.configure(kActivity, kAppOptions, m_strAppID, m_strZoneID);
		
		AdColonyUserMetadata kMetadata = new AdColonyUserMetadata()
				.setUserAge(18)
				.setUserEducation("high_school_diploma")
				.setUserGender("male");
		
		m_kOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false).setUserMetadata(kMetadata);
		
		AdColony.setRewardListener(new AdColonyRewardListener()
		{
			@Override
			public void onReward(AdColonyReward adColonyReward)
			{
				// Only a successful reward reaches AdManager; an unsuccessful one is ignored.
				if ( adColonyReward.success() )
				{
					AdManager.GetInstance().Reward();
				}
			}
		});
	}

	@Override public void onDestroy()
	{
		AdColony.removeRewardListener();
	}
	
	@Override public void onPause() {}
	@Override
	public void onResume()
	{
		if   (m_kColony == null || m_kColony.isExpired())
		{AdColony.requestInterstitial(m_strZoneID, m_kListener, m_kOptions);}
	}

	// With no ad held, or an expired one, control passes to the next asset.
	@Override public void Show() {if (m_kColony == null || !m_kColony.show()) {AdManager.GetInstance().NextAsset();}}

	
}
