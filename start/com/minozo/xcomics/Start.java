/*
 * Runs the app under Robolectric as one JUnit test and acts out a script from the actions
 * property: actions split on semicolons, words on whitespace, the first word naming the action.
 * Act plays each one as the page calling the bridge, as the user tapping, picking or granting, or
 * as the lifecycle; Report then prints what the app did and carries state forward, adding loaded
 * URLs to the WebView's history, keeping the open chooser and the latest permission request for
 * pick, cancel and allow, and telling the client of each new page. A step without its argument or
 * precondition is printed as skipped and the run goes on.
 */
package com.minozo.xcomics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs XComics in its host (Android, here Robolectric) from MainActivity, then plays the page's
 * and the user's part, one action after another, from -Dactions="action arg...; action arg...", printing
 * after each what the app did. Surefire leaves it out of the default test run; the README has the command.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
    /**
     * m_kAsked, m_kChooser and m_strPage hold what Report last saw; m_kCookieUrls keeps each URL
     * given to the cookie action, in first-use order, for Report to print.
     */
    private ActivityController<MainActivity> m_kController;
    private MainActivity m_kActivity;
    private WebView m_kToonView;
    private ShadowActivity.PermissionsRequest m_kAsked;
    private Intent m_kChooser;
    private String m_strPage;
    private final Set<String> m_kCookieUrls = new LinkedHashSet<>();

    @Test
    public void run() throws Exception
    {
        // ShadowLog writes each line as level, slash, tag, colon and message, such as I/FA: text,
        // so the check from index 1 matches the tag FA.
        ShadowLog.stream = new PrintStream( System.out, true )
        {
            @Override
            public void println( String strLine )
            {
                // Firebase Analytics, which runs here with no google_app_id, is left out.
                if ( !strLine.startsWith( "/FA:", 1 ) ) super.println( strLine );
            }
        };
        System.out.println( "> start MainActivity" );
        m_kController = Robolectric.buildActivity( MainActivity.class ).setup();
        m_kActivity = m_kController.get();
        m_kToonView = m_kActivity.findViewById( R.id.ToonView );
        // The greedy pattern drops everything up to the last closing parenthesis, so a user agent
        // such as a (b) c (d) X prints as X with a leading space.
        System.out.println( "  WebView: JavaScript " + m_kToonView.getSettings().getJavaScriptEnabled()
                + ", zoom " + m_kToonView.getSettings().supportZoom() + ", pop-ups "
                + m_kToonView.getSettings().supportMultipleWindows() + ", user agent ..."
                + m_kToonView.getSettings().getUserAgentString().replaceAll( ".*\\)", "" ) + ", bridge HybridApp "
                + ( shadowOf( m_kToonView ).getJavascriptInterface( "HybridApp" ) != null ) );
        Report();

        // An unset property gives one empty action: trimmed and split, it leaves a single empty
        // word and is skipped below, as is any blank entry between semicolons.
        for ( String strAction : System.getProperty( "actions", "" ).split( ";" ) )
        {
            String[] strWords = strAction.trim().split( "\\s+" );
            if ( strWords[0].isEmpty() )
            {
                continue;
            }
            System.out.println( "> " + strAction.trim() );
            try
            {
                // An index error comes from a missing strArgs word or from CallBridge when too few
                // words were given; any other exception, including one thrown inside a bridge
                // method, ends the run.
                Act( strWords[0], Arrays.copyOfRange( strWords, 1, strWords.length ) );
            }
            catch ( ArrayIndexOutOfBoundsException e )
            {
                System.out.println( "  missing argument: skipped" );
            }
            catch ( IllegalStateException e )
            {
                System.out.println( "  " + e.getMessage() + ": skipped" );
            }
            Report();
        }

        System.out.println( "> exit" );
        // Startup already cleared the cache, so the flag is reset here; the line after destroy
        // then shows whether the exit cleared it again.
        ReflectionHelpers.setField( shadowOf( m_kToonView ), "clearCacheCalled", false );
        m_kController.pause().stop().destroy();
        System.out.println( "  WebView cache cleared: " + shadowOf( m_kToonView ).wasClearCacheCalled() );
        Report();
    }

    private void Act( String strName, String[] strArgs ) throws Exception
    {
        switch ( strName )
        {
            case "Login": case "Logout": case "AddRuby":
                CallBridge( strName, strArgs );
                break;
            case "AdStart":
                // The bridge call runs as if an ad screen covered the app; finally resumes the
                // activity even when the call throws.
                m_kController.pause();
                try
                {
                    CallBridge( strName, strArgs );
                }
                finally
                {
                    m_kController.resume();
                }
                break;
            case "cookie":
                CookieManager.getInstance().setCookie( strArgs[0], strArgs[1] );
                m_kCookieUrls.add( strArgs[0] );
                break;
            case "visit":
                // Report picks up this load and, as it is no javascript: URL, adds it to the
                // history.
                m_kToonView.loadUrl( strArgs[0] );
                break;
            case "popup":
                Message kMsg = Message.obtain( new Handler( Looper.getMainLooper() ) );
                kMsg.obj = m_kToonView.new WebViewTransport();
                // A request for a new window, not a dialog and from a user gesture; whether a
                // pop-up appears is up to the chrome client.
                shadowOf( m_kToonView ).getWebChromeClient().onCreateWindow( m_kToonView, false, true, kMsg );
                break;
            case "link":
            case "poplink":
                FrameLayout kFrame = m_kActivity.findViewById( R.id.Frame );
                // link targets the page view, child 0; poplink targets the topmost child and needs
                // a pop-up, that is, more than one child.
                Need( "link".equals( strName ) || kFrame.getChildCount() > 1, "no pop-up shown" );
                WebView kView = (WebView) kFrame.getChildAt( "link".equals( strName ) ? 0 : kFrame.getChildCount() - 1 );
                // When the view's client doesn't take the URL, it is loaded into that view, as the
                // WebView would do itself.
                if ( shadowOf( kView ).getWebViewClient().shouldOverrideUrlLoading( kView, strArgs[0] ) )
                {
                    System.out.println( "  the app took the link" );
                }
                else
                {
                    kView.loadUrl( strArgs[0] );
                }
                break;
            case "upload":
                // The chooser intent the app starts is found by Report, which is what lets pick
                // and cancel run.
                shadowOf( m_kToonView ).getWebChromeClient().onShowFileChooser( m_kToonView, new ValueCallback<Uri[]>()
                {
                    @Override
                    public void onReceiveValue( Uri[] kUris )
                    {
                        System.out.println( "  the page's file input received " + Arrays.toString( kUris ) );
                    }
                }, null );
                break;
            case "pick":
                Need( m_kChooser != null, "no chooser open" );
                // Clearing m_kChooser means a second pick or cancel is skipped until Report sees a
                // new chooser.
                shadowOf( m_kActivity ).receiveResult( m_kChooser, Activity.RESULT_OK, new Intent().setData( Uri.parse( strArgs[0] ) ) );
                m_kChooser = null;
                break;
            case "cancel":
                Need( m_kChooser != null, "no chooser open" );
                shadowOf( m_kActivity ).receiveResult( m_kChooser, Activity.RESULT_CANCELED, null );
                m_kChooser = null;
                break;
            case "back":
                m_kActivity.onBackPressed();
                break;
            case "leave":
                m_kController.pause();
                break;
            case "return":
                m_kController.resume();
                break;
            case "allow":
                Need( m_kAsked != null, "no permission asked" );
                // Granting makes permission checks pass; the result callback is then called by
                // hand with every permission marked granted, as the system would after its dialog.
                shadowOf( m_kActivity.getApplication() ).grantPermissions( m_kAsked.requestedPermissions );
                int[] iGranted = new int[m_kAsked.requestedPermissions.length];
                Arrays.fill( iGranted, PackageManager.PERMISSION_GRANTED );
                m_kActivity.onRequestPermissionsResult( m_kAsked.requestCode, m_kAsked.requestedPermissions, iGranted );
                break;
            default:
                System.out.println( "  unknown action: skipped" );
        }
    }

    private void CallBridge( String strName, String[] strArgs ) throws Exception
    {
        // Too few words throw an index error that run reports as a missing argument; extra words
        // are cut to the method's parameter count, so Logout x calls Logout with none. A name
        // matching no method does nothing.
        Object kBridge = shadowOf( m_kToonView ).getJavascriptInterface( "HybridApp" );
        for ( Method kMethod : kBridge.getClass().getDeclaredMethods() )
        {
            if ( kMethod.getName().equals( strName ) )
            {
                if ( strArgs.length < kMethod.getParameterCount() )
                {
                    throw new ArrayIndexOutOfBoundsException();
                }
                kMethod.setAccessible( true );
                kMethod.invoke( kBridge, (Object[]) Arrays.copyOf( strArgs, kMethod.getParameterCount() ) );
            }
        }
    }

    private static void Need( boolean bMet, String strWhy )
    {
        if ( !bMet )
        {
            throw new IllegalStateException( strWhy );
        }
    }

    private void Report()
    {
        ShadowWebView kShadow = shadowOf( m_kToonView );
        // A javascript: URL is a call into the current page, so it stays out of the history;
        // clearing lastUrl keeps the same load from being printed or pushed twice.
        if ( kShadow.getLastLoadedUrl() != null )
        {
            System.out.println( "  WebView asked to load: " + kShadow.getLastLoadedUrl() );
            if ( !kShadow.getLastLoadedUrl().startsWith( "javascript:" ) )
            {
                kShadow.pushEntryToHistory( kShadow.getLastLoadedUrl() );
            }
            ReflectionHelpers.setField( kShadow, "lastUrl", null );
        }
        // Drains every intent started for result since the last Report; only the low 16 bits of a
        // request code are printed, as the fragment's own code sits there.
        for ( ShadowActivity.IntentForResult kStarted; ( kStarted = shadowOf( m_kActivity ).getNextStartedActivityForResult() ) != null; )
        {
            Intent kIntent = kStarted.intent;
            Intent kInner = kIntent.getParcelableExtra( Intent.EXTRA_INTENT );
            System.out.println( "  intent started: " + kIntent.getAction() + " " + kIntent.getData()
                    + ( kInner != null ? " of " + kInner.getAction() + " " + kInner.getType() : "" )
                    + ( kStarted.requestCode >= 0 ? ", request " + ( kStarted.requestCode & 0xffff ) : "" ) );
            // A chooser is kept for pick and cancel; any other intent leaves the previous one in
            // place.
            m_kChooser = Intent.ACTION_CHOOSER.equals( kIntent.getAction() ) ? kIntent : m_kChooser;
        }
        // Compared by reference, so only a request that is new since the last Report is printed
        // and kept for allow.
        if ( shadowOf( m_kActivity ).getLastRequestedPermission() != m_kAsked )
        {
            m_kAsked = shadowOf( m_kActivity ).getLastRequestedPermission();
            System.out.println( "  permissions asked: " + Arrays.toString( m_kAsked.requestedPermissions ) );
        }
        FrameLayout kFrame = m_kActivity.findViewById( R.id.Frame );
        WebBackForwardList kHistory = m_kToonView.copyBackForwardList();
        String strPage = kHistory.getCurrentItem() != null ? kHistory.getCurrentItem().getUrl() : m_kToonView.getUrl();
        // The client hears of a page only when it changes and isn't a javascript: URL, so each
        // visited page is reported once, in order.
        if ( !strPage.equals( m_strPage ) && !strPage.startsWith( "javascript:" ) )
        {
            // As the host's WebView does, the client hears of each page that the main view starts.
            kShadow.getWebViewClient().onPageStarted( m_kToonView, m_strPage = strPage, null );
        }
        System.out.println( "  pop-up shown: " + ( kFrame != null && kFrame.getChildCount() > 1 ) + "; page "
                + strPage + ", history entry " + kHistory.getCurrentIndex() + " of " + kHistory.getSize() );
        for ( String strUrl : m_kCookieUrls )
        {
            System.out.println( "  cookies of " + strUrl + ": " + CookieManager.getInstance().getCookie( strUrl ) );
        }
        System.out.println( "  finishing: " + m_kActivity.isFinishing() );
    }
}
