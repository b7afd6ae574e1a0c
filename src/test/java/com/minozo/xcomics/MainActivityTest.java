/*
 * Starts MainActivity under Robolectric and checks each job of the app from where it begins: the
 * lifecycle and back key, the page's calls into the bridge registered as HybridApp, and the
 * WebView's view and chrome clients. The test host's WebView calls none of these itself, so the
 * helpers play its part: Page invokes a bridge method by name, OpenPopUp asks for a new window and
 * ChooseFile opens the file chooser. Results are read back from the shadows of the WebView and
 * activity and from log lines counted by Logged.
 */
package com.minozo.xcomics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of XComics, each from its start in MainActivity, the page's bridge or the WebView's clients. */
@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
    /**
     * Set afresh by setUp for each test; the frame holds the page view and, above it, any pop-up.
     */
    private ActivityController<MainActivity> m_kController;
    private MainActivity m_kActivity;
    private FrameLayout m_kFrame;
    private WebView m_kToonView;

    @Before
    public void setUp()
    {
        // AdManager is a singleton that outlives each test's activity: the first asset (Vungle) is current.
        ReflectionHelpers.setField( AdManager.GetInstance(), "m_iCurrent", 0 );
        m_kController = Robolectric.buildActivity( MainActivity.class ).setup();
        m_kActivity = m_kController.get();
        m_kFrame = m_kActivity.findViewById( R.id.Frame );
        m_kToonView = m_kActivity.findViewById( R.id.ToonView );
        // Every test begins with the home page reported as started; the rubies test shows that a
        // page on another host gets a different answer from the bridge.
        StartPage( BuildConfig.HOME_URL );
    }

    // The host's WebView tells its client of each page that it starts.
    private void StartPage( String strUrl )
    {
        shadowOf( m_kToonView ).getWebViewClient().onPageStarted( m_kToonView, strUrl, null );
    }

    private void Page( String strMethod, String... strArgs ) throws Exception
    {
        // Every declared method with the given name is invoked with the strings as its arguments,
        // and a name that matches none does nothing; setAccessible lets the call reach methods
        // that aren't accessible from this class.
        Object kBridge = shadowOf( m_kToonView ).getJavascriptInterface( "HybridApp" );
        for ( Method kMethod : kBridge.getClass().getDeclaredMethods() )
        {
            if ( kMethod.getName().equals( strMethod ) )
            {
                kMethod.setAccessible( true );
                kMethod.invoke( kBridge, (Object[]) strArgs );
            }
        }
    }

    private WebView OpenPopUp()
    {
        // As the host does, a message carrying an empty WebViewTransport goes to onCreateWindow,
        // not as a dialog and from a user gesture; the client must accept, add a second child to
        // the frame and put the new view into the transport, which is what is returned.
        Message kMsg = Message.obtain( new Handler( Looper.getMainLooper() ) );
        kMsg.obj = m_kToonView.new WebViewTransport();
        assertTrue( shadowOf( m_kToonView ).getWebChromeClient().onCreateWindow( m_kToonView, false, true, kMsg ) );
        assertEquals( 2, m_kFrame.getChildCount() );
        return ( (WebView.WebViewTransport) kMsg.obj ).getWebView();
    }

    private static long Logged( String strTag, String strText )
    {
        // Lets a test require that an SDK call was logged exactly once, or not at all.
        return ShadowLog.getLogsForTag( strTag ).stream().filter( kLog -> kLog.msg.contains( strText ) ).count();
    }

    @Test
    public void startShowsTheComicsSiteWithTheBridge()
    {
        assertTrue( m_kActivity.getSupportFragmentManager().findFragmentById( R.id.content_main ) instanceof ToonFragment );
        assertSame( m_kFrame, m_kToonView.getParent() );
        WebSettings kSettings = m_kToonView.getSettings();
        assertTrue( kSettings.getJavaScriptEnabled() && kSettings.supportMultipleWindows() );
        assertTrue( kSettings.getJavaScriptCanOpenWindowsAutomatically() && !kSettings.supportZoom() );
        assertTrue( kSettings.getUserAgentString().endsWith( "APP_TOONIBOX_Android" ) );
        assertTrue( CookieManager.getInstance().acceptCookie() );
        assertTrue( shadowOf( m_kToonView ).getJavascriptInterface( "HybridApp" ) != null );
        assertTrue( shadowOf( m_kToonView ).wasClearCacheCalled() );
        assertEquals( BuildConfig.HOME_URL, shadowOf( m_kToonView ).getLastLoadedUrl() );
        // Each ad library must have been started exactly once by setup.
        assertEquals( 1, Logged( "Vungle(stub)", ": success" ) );
        assertEquals( 1, Logged( "AdColony(stub)", "configure" ) );
    }

    @Test
    public void backClosesThePopUpThenGoesBackThenFinishes()
    {
        OpenPopUp();
        shadowOf( m_kToonView ).pushEntryToHistory( BuildConfig.HOME_URL );
        shadowOf( m_kToonView ).pushEntryToHistory( BuildConfig.HOME_URL + "/list" );

        // The order is fixed: an open pop-up is closed first without touching history, then the
        // page goes back, and only at the first history entry does back finish the activity.
        m_kActivity.onBackPressed();
        assertEquals( 1, m_kFrame.getChildCount() );
        assertEquals( 0, shadowOf( m_kToonView ).getGoBackInvocations() );
        m_kActivity.onBackPressed();
        // With two history entries, one goBack reaches the first, so the next press has nowhere to
        // go.
        assertEquals( 1, shadowOf( m_kToonView ).getGoBackInvocations() );
        assertFalse( m_kActivity.isFinishing() );
        m_kActivity.onBackPressed();
        assertTrue( m_kActivity.isFinishing() );
    }

    @Test
    public void popUpIsAFullSizeWebViewOverThePage()
    {
        WebView kPopUp = OpenPopUp();
        assertSame( m_kFrame.getChildAt( 1 ), kPopUp );
        assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, kPopUp.getLayoutParams().width );
        assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, kPopUp.getLayoutParams().height );
    }

    @Test
    public void linksOpenMailOrReturnHomeOrStayInTheWebView()
    {
        WebViewClient kClient = shadowOf( m_kToonView ).getWebViewClient();
        // The app takes a mailto link and hands it on as an ACTION_VIEW intent with the same URI.
        assertTrue( kClient.shouldOverrideUrlLoading( m_kToonView, "mailto:help@comicsite.example" ) );
        Intent kMail = shadowOf( m_kActivity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, kMail.getAction() );
        assertEquals( "mailto:help@comicsite.example", kMail.getDataString() );

        // false leaves the load to the WebView itself, here for a sign-in page and for a site on
        // another host.
        assertFalse( kClient.shouldOverrideUrlLoading( m_kToonView, "https://m.facebook.com/login" ) );
        assertFalse( kClient.shouldOverrideUrlLoading( m_kToonView, "http://other.example/" ) );

        for ( String strPage : new String[]{ "/", "/list", "/store" } )
        {
            shadowOf( m_kToonView ).pushEntryToHistory( BuildConfig.HOME_URL + strPage );
        }
        WebView kPopUp = OpenPopUp();
        // A comics-site link from the pop-up isn't loaded there: the pop-up is removed and the
        // main view steps back from its third history entry to its first, two goBack calls.
        assertFalse( shadowOf( kPopUp ).getWebViewClient().shouldOverrideUrlLoading( kPopUp, "http://comicsite.example/store" ) );
        assertEquals( 1, m_kFrame.getChildCount() );
        assertEquals( 2, shadowOf( m_kToonView ).getGoBackInvocations() );
    }

    @Test
    public void logoutRemovesEveryCookie() throws Exception
    {
        CookieManager.getInstance().setCookie( BuildConfig.HOME_URL, "session=1" );
        Page( "Logout" );
        assertNull( CookieManager.getInstance().getCookie( BuildConfig.HOME_URL ) );
    }

    @Test
    public void rewardedAdsTellThePageAndTakeTurns() throws Exception
    {
        for ( int i = 0; i < 2; ++i )
        {
            // Reloading the home URL replaces the previous round's javascript: URL, so each
            // round's assert sees its own answer.
            m_kToonView.loadUrl( BuildConfig.HOME_URL );
            // The pause and resume around the bridge call play an ad screen covering the app;
            // after resume the page must have been told adSuccess().
            m_kController.pause();
            Page( "AdStart", BuildConfig.HOME_URL );
            m_kController.resume();
            assertEquals( "javascript:adSuccess()", shadowOf( m_kToonView ).getLastLoadedUrl() );
        }
        // Each round must advance the rotation, so the two rounds play different libraries, once
        // each.
        assertEquals( 1, Logged( "Vungle(stub)", "played to the end" ) );
        assertEquals( 1, Logged( "AdColony(stub)", "view completed" ) );
    }

    @Test
    public void adsFollowTheActivity()
    {
        m_kController.pause();
        assertEquals( 1, Logged( "Vungle(stub)", "onPause" ) );

        AdManager.GetInstance().NextAsset();
        m_kController.resume();
        // Moving to the AdColony asset, a resume requests an interstitial, which is filled once.
        assertEquals( 1, Logged( "AdColony(stub)", "filled" ) );
        // While the filled ad is unexpired, another pause and resume must not request a new one.
        m_kController.pause().resume();
        assertEquals( 1, Logged( "AdColony(stub)", "filled" ) );
        // One hour equals the interstitial's EXPIRY_MS, 60 * 60 * 1000 ms; running the looper that
        // far fires onExpiring, and the asset must then request a fresh ad.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofHours( 1 ) );
        assertEquals( 2, Logged( "AdColony(stub)", "filled" ) );
    }

    @Test
    public void rubiesAreBoughtOnlyWithPermissionsAndAnsweredUnpaid() throws Exception
    {
        // On a page of another host, AddRuby must not even ask for permissions.
        StartPage( "http://evilcomicsite.example/" );
        Page( "AddRuby", "2", "reader7" );
        assertNull( shadowOf( m_kActivity ).getLastRequestedPermission() );
        StartPage( BuildConfig.HOME_URL );
        Page( "AddRuby", "2", "reader7" );
        // On the home page the first call asks for phone state and SMS and pays nothing until both
        // are granted.
        ShadowActivity.PermissionsRequest kAsked = shadowOf( m_kActivity ).getLastRequestedPermission();
        assertArrayEquals( new String[]{ Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS }, kAsked.requestedPermissions );
        assertEquals( 0, Logged( "9game(stub)", "pay" ) );

        shadowOf( m_kActivity.getApplication() ).grantPermissions( kAsked.requestedPermissions );
        // Once they are granted, the same call starts the payment SDK with pay_id and asks for
        // product ruby_50 with the user id as attach_info; the unpaid answer must be logged.
        Page( "AddRuby", "2", "reader7" );
        assertEquals( 1, Logged( "9game(stub)", "initSDK " + m_kActivity.getString( R.string.pay_id ) + ": ready" ) );
        assertEquals( 1, Logged( "9game(stub)", "pay ruby_50 app_name=XComics notify_url="
                + m_kActivity.getString( R.string.pay_callback ) + " attach_info=reader7: unpaid" ) );
    }

    private Uri[][] ChooseFile()
    {
        // Starts as Uri.EMPTY so a null answer can be told from no answer at all; the one-element
        // array lets the anonymous callback write it.
        final Uri[][] kReceived = { { Uri.EMPTY } };
        assertTrue( shadowOf( m_kToonView ).getWebChromeClient().onShowFileChooser( m_kToonView, new ValueCallback<Uri[]>()
        {
            @Override
            public void onReceiveValue( Uri[] kUris ) { kReceived[0] = kUris; }
        }, null ) );
        return kReceived;
    }

    @Test
    public void uploadPicksAnImageForThePage()
    {
        Uri[][] kReceived = ChooseFile();
        ShadowActivity.IntentForResult kStarted = shadowOf( m_kActivity ).getNextStartedActivityForResult();
        // The support library packs a fragment index above the low 16 bits of a fragment's request
        // code, so only those bits are compared with 2888.
        assertEquals( 2888, kStarted.requestCode & 0xffff );
        // The started intent is a chooser wrapping the real request, an ACTION_PICK for any image
        // type.
        Intent kPick = kStarted.intent.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_PICK, kPick.getAction() );
        assertEquals( "image/*", kPick.getType() );

        Uri kImage = Uri.parse( "content://media/external/images/media/7" );
        shadowOf( m_kActivity ).receiveResult( kStarted.intent, Activity.RESULT_OK, new Intent().setData( kImage ) );
        assertArrayEquals( new Uri[]{ kImage }, kReceived[0] );
    }

    @Test
    public void uploadCancelledOrAnotherRequestGivesThePageNull()
    {
        Uri[][] kReceived = ChooseFile();
        // A cancelled chooser must still answer the page, with null.
        shadowOf( m_kActivity ).receiveResult( shadowOf( m_kActivity ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null );
        assertNull( kReceived[0] );

        kReceived = ChooseFile();
        // A result for another request code must also answer the pending callback with null rather
        // than with its URI.
        m_kActivity.getSupportFragmentManager().findFragmentById( R.id.content_main )
                .onActivityResult( 7, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://media/1" ) ) );
        assertNull( kReceived[0] );
    }

    @Test
    public void exitEndsThePaymentSessionTheAdsAndTheCache()
    {
        shadowOf( m_kToonView ).pushEntryToHistory( BuildConfig.HOME_URL );
        // Pause, stop and destroy must end the payment session, remove both ad listeners and empty
        // the WebView's history.
        m_kController.pause().stop().destroy();
        assertEquals( 1, Logged( "9game(stub)", "exitSDK" ) );
        assertEquals( 1, Logged( "Vungle(stub)", "removeEventListeners" ) );
        assertEquals( 1, Logged( "AdColony(stub)", "removeRewardListener" ) );
        assertEquals( 0, m_kToonView.copyBackForwardList().getSize() );
    }
}
