/*
 * Keeps one process-wide list of ad assets and rotates through them. Initialize must run first,
 * since it creates the list that every other method reads. AdShow, onPause and onResume act only
 * on the asset at the current index. Reward notifies the listener and then advances the index, so
 * the next ad comes from the following asset.
 */
package com.minozo.xcomics;

import android.app.Activity;

import java.util.ArrayList;

public class AdManager
{
  public static AdManager GetInstance()
  {
    return Singleton.Instance;
  }

  private boolean m_bSuccess = false;

  private Activity m_kActivity;
  /**
   * Starts at 0; NextAsset wraps it back to 0 when it reaches the list size.
   */
  private int m_iCurrent;
  private AdRewardListener m_kRewardListener;

  private ArrayList<AdAsset> m_kAssets;

  public interface AdRewardListener
  {
    void onReward();
  }

  public boolean Initialize( Activity kActivity, AdRewardListener kRewardListener )
  {
    if ( kActivity == null || kRewardListener == null )
    {
      return false;
    }

    m_kActivity = kActivity;
    m_kRewardListener = kRewardListener;

    m_kAssets = new ArrayList<>();

    return true;
  }

  public void Destroy()
  {
    for ( AdAsset kValue : m_kAssets )
    {
      kValue.onDestroy();
    }

    m_kAssets.clear();
  }

  public Activity GetActivity() { return m_kActivity; }

  private AdAsset GetAsset( int iIndex )
  {
    AdAsset kAsset = null;

    // An index at or past the size yields null, and callers then skip the call; e.g. index 2 with
    // two assets returns null.
    if ( !m_kAssets.isEmpty() && iIndex < m_kAssets.size() )
    {
      kAsset = m_kAssets.get( iIndex );
    }

    return kAsset;
  }

  public void AddAsset( AdAsset kAsset )
  {
    if ( m_kAssets == null || kAsset == null )
    {
      return;
    }

    kAsset.Initialize( m_kActivity );
    m_kAssets.add( kAsset );
  }

  public void NextAsset()
  {
    if ( !m_kAssets.isEmpty() )
    {
      ++m_iCurrent;
      // With two assets the index goes 0, 1, then back to 0.
      if ( m_iCurrent >= m_kAssets.size() )
      {
        m_iCurrent = 0;
      }
    }
  }

  public void onPause()
  {
    if ( !m_kAssets.isEmpty() )
    {
      AdAsset kCurrent = GetAsset( m_iCurrent );
      if ( kCurrent != null )
      {
        kCurrent.onPause();
      }
    }
  }

  public void onResume()
  {
    if ( !m_kAssets.isEmpty() )
    {
      AdAsset kCurrent = GetAsset( m_iCurrent );
      if ( kCurrent != null )
      {
        kCurrent.onResume();
      }
    }
  }

  public void AdShow()
  {
    AdAsset kCurrent = GetAsset( m_iCurrent );
    if ( kCurrent != null )
    {
      kCurrent.Show();
    }
  }

  public void Reward()
  {
    m_kRewardListener.onReward();
    NextAsset();
  }

  private static class Singleton
  {
    private final static AdManager Instance = new AdManager();
  }
}
