/*
 * Hosts a full-size WebView that opens Facebook's sharer page for ShareHelper.shareUrl and watches
 * where it navigates. A redirect to the mobile Facebook home page counts as a finished share: the
 * listener is told, a toast appears and that page is not loaded. loadFailed links the client
 * callbacks to showLoading, so a caller that runs loadShareUrl and then showLoading gets a
 * progress dialog unless an error has already arrived. A finished page or an error dismisses it.
 */
package com.ucweb.master.share.facebook;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ucweb.master.share.ShareHelper;
import com.ucweb.master.ui.view.IosProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.uclean.R;

public class FacebookSharePage extends FrameLayout {
    
    WebView webView;
    boolean loadFailed;
    private IosProgressDialog loadingDialog;
    FacebookShareListener sharedListener;
    
    public FacebookSharePage(Context context) {
        super(context);
        
        webView = new WebView(context);
        webView.setFocusableInTouchMode(true);
        webView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks the WebView history only on key down and only when there is history;
                // otherwise false lets the parent handle the key.
                boolean handled = false;
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && webView.canGoBack()) { 
                    webView.goBack();
                    handled = true;
                }
                return handled;
            }
        });
        
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the home page; any other URL
                // returns false and loads normally.
                boolean handled = false;
                if (url.startsWith("https://m.facebook.com/home.php")) {
                    if (sharedListener != null) {
                        sharedListener.onShared();
                    }
                    
                    String msg = getResources().getString(R.string.share_successfully);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Recorded so that a later showLoading call does not open a dialog for a page that
                // has already failed.
                loadFailed = true;
                hideLoading();
            }
        });
    }
    
    public final void loadShareUrl() {
        // Cleared first so that an error from a previous load does not block the next progress
        // dialog.
        loadFailed = false;
        String encodedUrl = ShareHelper.shareUrl;
        try {
            // For example the 9apps link becomes
            // http%3A%2F%2Fwww.9apps.com%2Fandroid-apps%2FUClean%2F before it is appended; if
            // UTF-8 were unsupported the raw link would be used.
            encodedUrl = URLEncoder.encode(ShareHelper.shareUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = ShareHelper.facebookShareUrl + encodedUrl;
        webView.loadUrl(url);
    }
    
    public final void showLoading() {
        if (!loadFailed) {
            // Each call creates a new dialog and replaces the reference, so hideLoading dismisses
            // only the latest one.
            loadingDialog = new IosProgressDialog(getContext(), R.string.share_loading_facebook);
            loadingDialog.show();
        }
    }

    public final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setSharedListener(FacebookShareListener sharedListener) { 
        this.sharedListener = sharedListener;
    }
}
