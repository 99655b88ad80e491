package au.com.quasavel.OnTapPassenger.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import au.com.quasavel.OnTapPassenger.logger.Logger;

public class HandlyLinkFragment extends Fragment{

    // Constants
    public static final String TAG = HandlyLinkFragment.class.getCanonicalName();
    public static final String KEY_URL = "KEY_URL";   // Webpage URL supplied by the caller

    private static HandlyLinkFragment instance = null;

    // An UI fragment needs to be an instance because it needs to return the same instance
    public static HandlyLinkFragment getInstance(){
        if(instance == null)
            instance = new HandlyLinkFragment();
        return instance;
    }

    // Configure with arguments and return an UI fragment instance
    public static HandlyLinkFragment getInstance(Bundle b){
        instance = getInstance();
        instance.setArguments(b);
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails if no arguments were set, so the fragment must be created through
        // getInstance(Bundle) with KEY_URL.
        String url = getArguments().getString(KEY_URL);
        WebView webView = new WebView(getActivity());
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // JavaScript is on for every page loaded here, including pages reached by links.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebpageClient());
        
        // The web view itself is the fragment view
        webView.loadUrl(url);
        return webView;
    }

    // Inner class webpage client to process web page request.
    // Allow us to override page load callbacks
    private class WebpageClient extends WebViewClient {
        public WebpageClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this web view instead of handing it to
            // an external browser.
            return false;  // Let the web view load the page itself
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors are only logged at level 3; the user sees whatever the web view shows
			// for the failure.
			Logger.printMessage(TAG, "Fail url: " + failingUrl, Logger.DEBUG);
			Logger.printMessage(TAG, "Error :" + errorCode + " - " + description, Logger.DEBUG);
		}
    }
}
