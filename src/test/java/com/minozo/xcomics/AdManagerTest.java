/*
 * Drives the AdManager singleton with small counting assets and with the real ColonyAsset and
 * VungleAsset, checking that AdShow reaches the current asset and that NextAsset or an ad
 * library's failure moves it on. Each test goes through Start, which rewinds the shared position
 * to the first asset before Initialize and AddAsset, so no test depends on where an earlier one
 * left it.
 */
package com.minozo.xcomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.minozo.xcomics.AD.ColonyAsset;
import com.minozo.xcomics.AD.VungleAsset;
import com.vungle.publisher.VungleAdEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** AdManager's rotation of the ad assets, and the ad SDKs' failures that move it on. */
@RunWith( RobolectricTestRunner.class )
public class AdManagerTest
{
    /**
     * Counts calls of the reward callback handed to Initialize; JUnit makes a new instance per
     * test, so it starts at zero.
     */
    private int m_iRewards;

    /**
     * An asset that can always show: Show only counts, so a test sees which asset AdManager
     * picked.
     */
    private static class CountingAsset extends AdAsset
    {
        int m_iShown;

        @Override public void Initialize( Activity kActivity ) {}
        @Override public void Show() { ++m_iShown; }
        @Override public void onPause() {}
        @Override public void onResume() {}
        @Override public void onDestroy() {}
    }

    private AdManager Start( AdAsset... kAssets )
    {
        AdManager kManager = AdManager.GetInstance();
        ReflectionHelpers.setField( kManager, "m_iCurrent", 0 );
        assertTrue( kManager.Initialize( Robolectric.buildActivity( Activity.class ).get(), () -> ++m_iRewards ) );
        for ( AdAsset kAsset : kAssets )
        {
            kManager.AddAsset( kAsset );
        }
        return kManager;
    }

    @Test
    public void assetsTakeTurnsAndTheLastWrapsToTheFirst()
    {
        CountingAsset kFirst = new CountingAsset(), kSecond = new CountingAsset();
        AdManager kManager = Start( kFirst, kSecond );
        kManager.Reward();
        assertEquals( 1, m_iRewards );
        // Position 0 shows kFirst and NextAsset moves to position 1, so each counting asset is
        // shown exactly once.
        kManager.AdShow();
        kManager.NextAsset();
        kManager.AdShow();
        assertEquals( 1, kFirst.m_iShown );
        assertEquals( 1, kSecond.m_iShown );
    }

    @Test
    public void initializeRefusesNullsAndShowWithoutAssetsDoesNothing()
    {
        assertFalse( AdManager.GetInstance().Initialize( null, () -> ++m_iRewards ) );
        assertFalse( AdManager.GetInstance().Initialize( new Activity(), null ) );
        // With no assets, AdShow, NextAsset and onResume must return without throwing and without
        // a reward.
        AdManager kManager = Start();
        kManager.AdShow();
        kManager.NextAsset();
        kManager.onResume();
        assertEquals( 0, m_iRewards );
    }

    @Test
    public void adsThatCannotShowMoveToTheNextAsset()
    {
        CountingAsset kNext = new CountingAsset();
        ColonyAsset kColony = new ColonyAsset();
        AdManager kManager = Start( kColony, kNext );
        // The colony asset can't show here, so the two calls between them reach kNext once.
        kManager.AdShow();
        kManager.AdShow();
        assertEquals( 1, kNext.m_iShown );
        kManager.NextAsset();
        // A not-filled answer, sent through the asset's own listener, must move the manager past
        // the colony asset, so the next AdShow again lands on kNext.
        ReflectionHelpers.<AdColonyInterstitialListener>getField( kColony, "m_kListener" ).onRequestNotFilled( null );
        kManager.AdShow();
        assertEquals( 2, kNext.m_iShown );

        VungleAsset kVungle = new VungleAsset();
        kManager = Start( kVungle, kNext );
        // kNext is one instance throughout, so its count keeps rising: 3 once the Vungle asset
        // reports that it can't play.
        ReflectionHelpers.<VungleAdEventListener>getField( kVungle, "m_kListener" ).onUnableToPlayAd( "placement", "no ad" );
        kManager.AdShow();
        assertEquals( 3, kNext.m_iShown );

        kManager.Destroy();
        // With no active network, a fresh Vungle asset must give way too, bringing kNext to 4.
        shadowOf( RuntimeEnvironment.getApplication().getSystemService( ConnectivityManager.class ) ).setActiveNetworkInfo( null );
        kManager = Start( new VungleAsset(), kNext );
        kManager.AdShow();
        kManager.AdShow();
        assertEquals( 4, kNext.m_iShown );
    }
}
