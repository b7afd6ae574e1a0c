/*
 * Hosts the web comic fragment and connects the shared ad manager to it. On create it initializes
 * the ad manager with a reward listener that runs adSuccess() in the page. It then registers two
 * ad assets, so the first ad shown comes from the first one added, and puts the fragment into the
 * content container. Pause, resume and destroy are forwarded to the ad manager; destroy also shuts
 * down the payment SDK and clears the web cache. It supplies the permission check the fragment
 * runs before a purchase.
 */
package com.minozo.xcomics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ninegame.payment.sdk.SDKCore;
import com.minozo.xcomics.AD.ColonyAsset;
import com.minozo.xcomics.AD.VungleAsset;

public class MainActivity extends AppCompatActivity implements ToonFragment.OnFragmentInteractionListener
{
    /**
     * Tags the permission request so its result can be matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUESTCODE = 1475;

    private FirebaseAnalytics   m_kFireAnaly;

    @Override
    public void onBackPressed()
    {
        // Back goes to the fragment first, which closes a popup or steps back in web history; the
        // default back runs only when it reports nothing done.
        ToonFragment kToonFrag = (ToonFragment) getSupportFragmentManager().
                findFragmentById( R.id.content_main );
        if ( kToonFrag == null || !kToonFrag.onBackPressed() )
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        m_kFireAnaly     = FirebaseAnalytics.getInstance( this );

        final AdManager kAdManager = AdManager.GetInstance();
        if ( kAdManager != null )
        {
            kAdManager.Initialize( this, new AdManager.AdRewardListener()
            {
                @Override
                public void onReward()
                {
                    ToonFragment kToonFrag = (ToonFragment) getSupportFragmentManager().
                            findFragmentById( R.id.content_main );
                    if( kToonFrag != null )
                    {
                        // Lets the page credit the watched ad; after this listener returns,
                        // AdManager moves on to the next asset.
                        kToonFrag.LoadWebPage( "javascript:adSuccess()", true );
                    }
                }
            } );

            // Must follow Initialize, which creates the list; AddAsset silently drops assets while
            // that list is null.
            kAdManager.AddAsset( new VungleAsset() );
            kAdManager.AddAsset( new ColonyAsset() );

            Fragment kFrag = new ToonFragment();
            FragmentTransaction kTransaction = getSupportFragmentManager().beginTransaction();
            kTransaction.replace( R.id.content_main, kFrag  );
            kTransaction.commit();
        }
    }

    @Override
    protected void onDestroy()
    {
        SDKCore.exitSDK( this );
        AdManager.GetInstance().Destroy();

        ToonFragment kToonFrag = (ToonFragment) getSupportFragmentManager().
                findFragmentById( R.id.content_main );
        kToonFrag.ClearCache();

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AdManager.GetInstance().onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdManager.GetInstance().onResume();
    }

    @Override
    public boolean CheckPermissions()
    {
        boolean bPermission = true;
        // Both the phone-state and the SMS grants are needed; if either is missing, both are
        // requested. The request is asynchronous, so false tells the caller to stop for now.
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.READ_PHONE_STATE )
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission
                ( this,android.Manifest.permission.SEND_SMS ) != PackageManager.PERMISSION_GRANTED )
        {
            String[] strPermissions = new String[]{ android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.SEND_SMS };
            ActivityCompat.requestPermissions( this, strPermissions, PERMISSIONS_REQUESTCODE );
            bPermission = false;
        }

        return bPermission;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
}
