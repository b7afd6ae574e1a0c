/*
 * Shows the comic site in a WebView and bridges it to native ads and in-app payments. onCreateView
 * configures the main view, registers a JavaScript object named HybridApp and loads the home page.
 * Each bridge method first checks m_bSitePage, which onPageStarted sets from the main view's host.
 * Pages that open new windows get a popup WebView stacked over the main one, and a back press or a
 * link to the home host closes it. Purchases pass a permission check, payment SDK setup and a
 * product lookup by index; picked images go back to the page through stored upload callbacks.
 */
package com.minozo.xcomics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ninegame.payment.sdk.Product;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ToonFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ToonFragment extends Fragment implements SDKCallbackListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Lets onActivityResult tell the image picker's result apart and route it to the waiting
     * upload callback.
     */
    private static final int FILECHOOSER_REQUESTCODE = 2888;

    public interface OnFragmentInteractionListener
    {
        boolean CheckPermissions();
    }

    /**
     * User string from the page, sent as the order's attach info and reset to empty once a payment
     * has been started.
     */
    private String m_strUser;
    /**
     * Set when the SDK's success callback reports type 100; while it is false, RubyOrder calls
     * Init9AppSDK first.
     */
    private boolean m_bIs9App;

    /**
     * Zero-based index into the SDK product list.
     */
    private int m_iRuby;

    private String mParam1;
    private String mParam2;

    private FrameLayout m_kContainer;
    private WebView     m_kToonView;
    /**
     * Popup for windows the page opens; null while none is shown, and at most one exists at a
     * time.
     */
    private WebView     m_kPopWeb;
    /**
     * Written by onPageStarted on the UI thread and read by bridge methods on the WebView's
     * JavaScript thread, hence volatile.
     */
    private volatile boolean m_bSitePage;

    private OnFragmentInteractionListener mListener;

    /**
     * Pending upload callbacks: the array form comes from onShowFileChooser. Each is answered
     * once, with null on cancel, and then cleared.
     */
    private ValueCallback<Uri> m_kUpMsg;
    private ValueCallback<Uri[]> m_kUpFile;

    public ToonFragment()
    {
        m_strUser = "";
        m_bIs9App = false;

        // Required empty public constructor
    }

    public static ToonFragment newInstance( String param1, String param2 )
    {
        ToonFragment fragment = new ToonFragment();
        Bundle args = new Bundle();
        args.putString( ARG_PARAM1, param1 );
        args.putString( ARG_PARAM2, param2 );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null )
        {
            mParam1 = getArguments().getString( ARG_PARAM1 );
            mParam2 = getArguments().getString( ARG_PARAM2 );
        }
    }

    @SuppressLint( "JavascriptInterface" )
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View kView = inflater.inflate( R.layout.fragment_toon, container, false );

        m_kContainer = kView.findViewById( R.id.Frame );
        m_kToonView = kView.findViewById( R.id.ToonView );

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebSettings kWebSet = m_kToonView.getSettings();
        kWebSet.setSupportZoom( false );
        kWebSet.setJavaScriptEnabled( true );
        // Keeps the default user agent and appends a marker the site can read.
        kWebSet.setUserAgentString( kWebSet.getUserAgentString() + "APP_TOONIBOX_Android" );
        kWebSet.setAppCacheEnabled( true );
        // Both this and multiple-window support are needed for window.open and target links to
        // reach TooniChromeClient.onCreateWindow.
        kWebSet.setJavaScriptCanOpenWindowsAutomatically( true );
        kWebSet.setSupportMultipleWindows( true );

        m_kToonView.setWebViewClient( new TooniWebClient() );
        m_kToonView.setWebChromeClient( new TooniChromeClient() );
        // Page script calls these as HybridApp.Name(...); only methods marked @JavascriptInterface
        // are exposed on API 17 and up.
        m_kToonView.addJavascriptInterface( new Object(){

            @JavascriptInterface
            public void Login( String strID )
            {

            }

            @JavascriptInterface
            public void Logout()
            {
                // Bridge calls made while the main view shows any other host are dropped.
                if ( !m_bSitePage )
                {
                    return;
                }
                ClearCookies();
            }

            @JavascriptInterface
            public void AdStart( String strUrl )
            {
                if ( !m_bSitePage )
                {
                    return;
                }
                AdManager.GetInstance().AdShow();
            }

            @JavascriptInterface
            public void AddRuby( String strIndex, String strUser )
            {
                if ( !m_bSitePage )
                {
                    return;
                }
                m_strUser = strUser;
                // The page sends a one-based index; e.g. "3" becomes 2, the third product.
                m_iRuby = Integer.parseInt( strIndex ) - 1;
                RubyOrder();
            }
        }, "HybridApp" );

        // Clearing before the first load makes the home page come from the network rather than the
        // app cache.
        ClearCache();
        LoadWebPage( BuildConfig.HOME_URL, false );

        return kView;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        if ( context instanceof OnFragmentInteractionListener )
        {
            mListener = ( OnFragmentInteractionListener ) context;
        }
        else
        {
            // Fails fast on a host that cannot supply the permission check RubyOrder relies on.
            throw new RuntimeException( context.toString()
                    + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSuccessful( int iRequestCode, Response response )
    {
        // Type 100 marks the SDK as ready; type 101 is accepted but changes nothing.
        if ( response.getType() == 100 )
        {
            m_bIs9App = true;
        }
        else if ( response.getType() == 101 )
        {

        }
    }

    @Override
    public void onErrorResponse( SDKError sdkError )
    {
    }

    /**
     * Takes both page URLs and javascript: URLs; it does nothing until onCreateView has set the
     * main view.
     */
    public void LoadWebPage( String strUrl, Boolean bClear )
    {
        if ( m_kToonView != null )
        {
            m_kToonView.loadUrl( strUrl );
        }
    }

    /**
     * Clears the main view's cache including disk files, form data and history; onCreateView must
     * have run first, since the view is used unchecked.
     */
    public void ClearCache()
    {
        m_kToonView.clearCache( true );
        m_kToonView.clearFormData();
        m_kToonView.clearHistory();
    }

    /**
     * API 22 and up remove cookies with the asynchronous call and flush them to storage; older
     * versions wrap the removal in CookieSyncManager so it is written out.
     */
    public void ClearCookies()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 )
        {
            CookieManager.getInstance().removeAllCookies( null );
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
            cookieSyncMngr.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Returns true when the fragment used the press. Closing a popup takes priority over stepping
     * back in the main view; false lets the activity handle it.
     */
    public boolean onBackPressed()
    {
        boolean bProcess = true;

        if ( m_kPopWeb != null )
        {
            // Hides and detaches the popup; clearing the reference lets the next back press act on
            // the main view.
            m_kPopWeb.setVisibility( View.GONE );
            m_kContainer.removeView( m_kPopWeb );
            m_kPopWeb = null;
        }
        else if ( m_kToonView != null && m_kToonView.canGoBack() )
        {
            m_kToonView.goBack();
        }
        else
        {
            bProcess = false;
        }

        return bProcess;
    }

    /**
     * Starts the payment SDK with the app id from resources; the result arrives later at
     * onSuccessful, so m_bIs9App stays false until then.
     */
    private void Init9AppSDK()
    {
        //初始化sdk
        if ( !m_bIs9App )
        {
            Intent kIntent = new Intent();
            kIntent.putExtra( "app_id", getString( R.string.pay_id ) );
            try
            {
                SDKCore.initSDK( getActivity(), kIntent, this );
            }
            catch ( SDKError sdkError )
            {
                sdkError.printStackTrace();
            }
        }
    }

    private void RubyOrder()
    {
        // Runtime grants exist only from Android 6.0; a false check means a request was just
        // shown, so the order stops here.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mListener.CheckPermissions() )
        {
            return;
        }

        // 1.初始化

        if ( !m_bIs9App )
        {
            Init9AppSDK();
        }

        //2.业务相关功能
        if (SDKCore.getProductList() != null)
        {
            // Runs only when the SDK has a product list. It builds the pay request from the app
            // name, the callback URL, the product at m_iRuby and the user string, which is reset
            // afterwards so it cannot carry into a later order.
            Intent payIntent = new Intent();
            payIntent.putExtra("app_name", getString( R.string.app_name ));
            payIntent.putExtra("notify_url", getString( R.string.pay_callback ));
            payIntent.putExtra("product_id", ((Product) SDKCore.getProductList().get( m_iRuby )).getId());
            payIntent.putExtra("attach_info", m_strUser);
            try
            {
                SDKCore.pay(getActivity(), payIntent, this);
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            m_strUser = "";
        }
    }

    /**
     * Rewinds the main view to its first history entry, e.g. from index 3 by -3, then clears
     * history so back cannot reach the pages left behind; at index 0 it does nothing.
     */
    public void BackStoreHome()
    {
        WebBackForwardList kList = m_kToonView.copyBackForwardList();
        if ( kList.getCurrentIndex() > 0 )
        {
            m_kToonView.goBackOrForward( -kList.getCurrentIndex() );
            m_kToonView.clearHistory();
        }
    }

    /**
     * Delivers a picked image to whichever upload callback is waiting. Cancelled picks, missing
     * data and other request codes answer pending callbacks with null, since WebView opens no
     * further chooser until the pending one is answered.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( requestCode == FILECHOOSER_REQUESTCODE )
        {
            if ( resultCode != Activity.RESULT_OK || data == null )
            {
                if ( m_kUpFile != null )
                {
                    m_kUpFile.onReceiveValue( null );
                }
                if ( m_kUpMsg != null )
                {
                    m_kUpMsg.onReceiveValue( null );
                }

                m_kUpFile = null;
                m_kUpMsg = null;

                super.onActivityResult( requestCode, resultCode, data );
                return;
            }

            // Lollipop and up use the array callback from onShowFileChooser; older versions use
            // the single-Uri callback.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                if ( m_kUpFile == null )
                {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                // Only the one picked URI is passed on.
                Uri[] kResults = { Uri.parse( data.getDataString() ) };
                m_kUpFile.onReceiveValue( kResults );

                m_kUpFile = null;
            }
            else
            {
                if ( m_kUpMsg == null )
                {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                Uri kResult = Uri.parse( data.getDataString() );
                m_kUpMsg.onReceiveValue( kResult );

                m_kUpMsg = null;
            }
        }
        else
        {
            if ( m_kUpFile != null )
            {
                m_kUpFile.onReceiveValue( null );
            }
            if ( m_kUpMsg != null )
            {
                m_kUpMsg.onReceiveValue( null );
            }

            m_kUpFile = null;
            m_kUpMsg = null;

            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    class TooniChromeClient extends WebChromeClient
    {
        @Override
        public boolean onCreateWindow( WebView view, boolean dialog, boolean userGesture, Message resultMsg )
        {
            // Keeps a single popup: any existing one is removed and destroyed before a new one is
            // made.
            if ( m_kPopWeb != null )
            {
                m_kContainer.removeView( m_kPopWeb );
                m_kPopWeb.destroy();
            }
            m_kPopWeb = new WebView( getContext() );

            m_kPopWeb.setVerticalScrollBarEnabled( false );
            m_kPopWeb.setHorizontalScrollBarEnabled( false );
            m_kPopWeb.setWebViewClient( new TooniWebClient() );
            m_kPopWeb.getSettings().setJavaScriptEnabled( true );
            m_kPopWeb.getSettings().setSavePassword( false );
            m_kPopWeb.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

            m_kContainer.addView( m_kPopWeb );

            // Handing the new view back through the transport message is what makes WebView load
            // the opened window into it.
            WebView.WebViewTransport transport = ( WebView.WebViewTransport ) resultMsg.obj;
            transport.setWebView( m_kPopWeb );
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow( WebView window )
        {
            super.onCloseWindow( window );
        }

        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams )
        {
            // A callback still pending from an earlier chooser gets null first, since only one is
            // tracked.
            if ( m_kUpFile != null )
            {
                m_kUpFile.onReceiveValue( null );
            }
            m_kUpFile = filePathCallback;

            // Picks from the device image collection; the result comes back through
            // onActivityResult with FILECHOOSER_REQUESTCODE.
            Intent kIntent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            kIntent.setType( "image/*" );
            startActivityForResult( Intent.createChooser( kIntent, "Open" ), FILECHOOSER_REQUESTCODE );

            return true;
        }
    }

    private class TooniWebClient extends WebViewClient
    {
        /**
         * Returning true means the app took the URL and the WebView will not load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            boolean bHandled = false;
            // mailto links are handed to an outside app through ACTION_VIEW.
            if ( url.startsWith( "mailto:" ) )
            {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( intent );
                bHandled = true;
            }
            else
            {
                String host = Uri.parse( url ).getHost();
                // When a popup is open, a link to the home host closes it and rewinds the main
                // view to its first page.
                if ( "comicsite.example".equals( host ) )
                {
                    if ( m_kPopWeb != null )
                    {
						m_kPopWeb.setVisibility(View.GONE);
                        m_kContainer.removeView( m_kPopWeb );
                        m_kPopWeb = null;
                        BackStoreHome();
                    }
                }
                else if ( "m.facebook.com".equals( host ) || "www.facebook.com".equals( host ) )
                {
                    // Facebook links are loaded in the WebView itself
                }
                else
                {
					// Other hosts get the base decision, which is false, so the WebView loads
					// them.
					bHandled = super.shouldOverrideUrlLoading( view, url );
                }
            }
            return bHandled;
        }

        /**
         * The base implementation forwards to the String overload above, so both paths share its
         * handling.
         */
        @TargetApi( Build.VERSION_CODES.N )
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
        {
            return super.shouldOverrideUrlLoading( view, request );
        }

        // The bridge serves only the comics site's own pages in the main view.
        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon )
        {
            super.onPageStarted( view, url, favicon );
            // Only the main view updates the flag, so popup pages never change it. A null host, as
            // on about:blank, gives false; a subdomain gives true.
            if ( view == m_kToonView )
            {
                String host = Uri.parse( url ).getHost();
                m_bSitePage = host != null && ( host.equals( "comicsite.example" ) || host.endsWith( ".comicsite.example" ) );
            }
        }

        @Override
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished( view, url );
        }
    }
}
