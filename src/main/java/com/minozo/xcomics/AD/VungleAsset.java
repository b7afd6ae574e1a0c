/*
 * Wraps Vungle as one ad asset in the AdManager chain: Initialize starts the SDK and, once init
 * succeeds, marks the asset ready and attaches the event listener. Show plays the first placement
 * when ready and otherwise passes control to AdManager's next asset. A completed ad grants the
 * reward, and an unplayable one also moves to the next asset. m_kVungle is set only in Initialize,
 * so onPause, onResume and onDestroy need it to run first.
 */
package com.minozo.xcomics.AD;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.minozo.xcomics.AdAsset;
import com.minozo.xcomics.AdManager;
import com.minozo.xcomics.Utils;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public class VungleAsset extends AdAsset
{
	private final String m_strAppID = "YOUR_VUNGLE_APP_ID";
	/**
	 * Show plays only index 0, so any further placements passed to init are never played here.
	 */
	private final String[] m_strPlaceID = new String[]{"YOUR_VUNGLE_PLACEMENT_ID"};
	
	private VunglePub m_kVungle;
	private AdConfig m_kConfig;
	/**
	 * Stays false until init reports success, and nothing resets it afterwards.
	 */
	private boolean m_bReady;
	
	private final VungleAdEventListener m_kListener = new VungleAdEventListener()
	{
        @Override public void onAdEnd(@NonNull String placementId, boolean completed, boolean byUser) 
    	{
			// The reward is posted to the UI thread, and only for a completed ad, so an ad ended
			// early grants nothing.
			if   (completed)                                                        
			{Utils.runOnUiThread(new Runnable() { @Override public void run() {AdManager.GetInstance().Reward();}});}
		}

        @Override public void onAdStart     (@NonNull String placementId)                                  {Log.i(TAG, "onAdStart.");}
        @Override public void onUnableToPlayAd(@NonNull String placementId, String reason)                 {Log.i(TAG, "onUnableToPlayAd."); AdManager.GetInstance().NextAsset();}
        @Override public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable)   {Log.i(TAG, "onAdAvailabilityUpdate.");}
    };
	
	public VungleAsset()
	{
		
	}

	@Override   
	public void Initialize(Activity kActivity)
	{
		m_kVungle = VunglePub.getInstance();
		m_kVungle.init(kActivity, m_strAppID, m_strPlaceID, new VungleInitListener()
		{
			// The event listener is attached only after init succeeds. On failure Show hands control
			// to the next asset.
			@Override public void onSuccess() 				   {m_bReady = true; m_kVungle.clearAndSetEventListeners(m_kListener);}
			@Override public void onFailure(Throwable exception){Log.d("AdManager", "Failed Vungle");}
		});
		m_kConfig = m_kVungle.getGlobalAdConfig();
	}

	@Override   
	public void onDestroy()
	{
		m_kVungle.removeEventListeners(m_kListener);
	}
	
	@Override public void onPause () { m_kVungle.onPause();  }
	@Override public void onResume() { m_kVungle.onResume(); }
	
	@Override public void Show() {if (m_bReady) {m_kVungle.playAd(m_strPlaceID[0], null);} else {AdManager.GetInstance().NextAsset();}}
}
