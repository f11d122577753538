/*
 * Shows a help page: a navigation bar whose back button returns to the previous page through
 * PageFactory, above a WebView that fills the rest of the screen. The WebView loads a bundled HTML
 * asset picked by the current language code.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.file.Language;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.view.NavigationBar;

import mobi.uclean.R;

public class QuestionPage extends SceneViewBase{
	private LinearLayout contentLayout;
	private NavigationBar navigationBar;
	private WebView webView;
	public QuestionPage(Context context) {
		super(context);
		navigationBar = new NavigationBar(context);
		// -1 is MATCH_PARENT, so the bar spans the full width at the fixed
		// page_top_container_height.
		navigationBar.setLayoutParams(new LinearLayout.LayoutParams(-1,(int) getResources().getDimension(
                R.dimen.page_top_container_height)));
		navigationBar.setLeftButtonListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				InstanceCache.getInstance(PageFactory.class).goBack();
			}
		});
		webView = new WebView(context);
		// Scroll bars and fading edges are turned off on both axes and the fade length is zeroed,
		// so the HTML shows without edge effects.
		webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFadingEdgeLength(0);
        // If enabling JavaScript throws, the exception is swallowed and the page is still built
        // and the asset still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception ignored) {
        }
        // Width MATCH_PARENT, height WRAP_CONTENT with weight 1, so the WebView takes the vertical
        // space left below the bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2,1));
        
        
        
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(navigationBar);
        contentLayout.addView(webView);
        this.addView(contentLayout, new LayoutParams(-1, -1));
        
        Resources res = getResources();
        navigationBar.setTitle(res.getString(R.string.menu_question));
        navigationBar.setBackgroundColor(res.getColor(R.color.page_background));
        
        InstanceCache.getInstance(Language.class);
        String loadUrl = "";
        // Maps the language code to an asset: "es", "in", "pt" and "ru" get their suffixed files,
        // "zh" gets the unsuffixed question.html, and any other code, such as "fr", falls to
        // question_en.html.
        switch (Language.getLanguage()){
        case "es":
        	loadUrl="file:///android_asset/question_es.html";
        	break;
        case "in":
        	loadUrl="file:///android_asset/question_in.html";
        	break;
        case "pt":
        	loadUrl="file:///android_asset/question_pt.html";
        	break;
        case "ru":
        	loadUrl="file:///android_asset/question_ru.html";
        	break;
        case "zh":	
        	loadUrl="file:///android_asset/question.html";
        	break;
        default:
        	loadUrl="file:///android_asset/question_en.html";	
        }
        if (!TextUtils.isEmpty(loadUrl)){
        	    webView.loadUrl(loadUrl);
            }
        	
        
	}

}
