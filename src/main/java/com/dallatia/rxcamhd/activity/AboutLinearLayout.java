/*
 * Shows the bundled HTML user guide in a WebView, picking the guide folder from the app's locale
 * string. If no top-level asset name matches that folder, it uses the English guide. For example,
 * "zh-HK" selects help-tw, but if no asset named help-tw (or any other name contained in that URL)
 * exists, the English page loads instead.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.util.AppUtil;
import com.quavavel.R;

import java.io.IOException;

public class AboutLinearLayout extends LinearLayout {

	private Context mContext;
	private WebView aboutDescView = null;
	
	/**
	 * Only the single-argument constructor inflates the layout and calls initView; this one leaves
	 * mContext and aboutDescView null.
	 */
	public AboutLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		
	}
	
	public AboutLinearLayout(Context context){
		super(context, null);
		
		LayoutInflater.from(context).inflate(R.layout.about, this, true);
		
		mContext = context;
		
		initView();
	}

	private void initView(){
		aboutDescView = (WebView)findViewById(R.id.aboutdesc);
		// The English URL is the default for any locale not matched below.
		String language = "file:///android_asset/help-en/userguide.html";
		String l = AppUtil.getLocaleLanguage();
    	if(l.equals("de-DE")){
    		language = "file:///android_asset/help-de/userguide.html";
    	} else if(l.equals("el-GR")){
    		language = "file:///android_asset/help-greek/userguide.html";
    	} else if(l.equals("it-IT")){
    		language = "file:///android_asset/help-it/userguide.html";
    	} else if(l.equals("zh-CN")){
    		language = "file:///android_asset/help-cn/userguide.html";
    	} else if(l.equals("zh-TW") || l.equals("zh-HK")){
    		language = "file:///android_asset/help-tw/userguide.html";
    	} 
    	
    	// fall back to the English guide when the localized folder is not in the assets
    	boolean isExist = false;
    	try {
			String [] list = mContext.getAssets().list("");
			for(int i = 0; i < list.length; i++){
				// This is a substring test of each top-level asset name against the full URL, not
				// an exact folder match. An IOException leaves isExist false, which falls back to
				// English.
				if(language.contains(list[i])){
					isExist = true;
					break;
				}
			}
		} catch (IOException e) {
		}
    	if(!isExist){
    		language = "file:///android_asset/help-en/userguide.html";
    	}
    	
		aboutDescView.loadUrl(language);
				
	}
	
	/**
	 * Only delegates to the superclass; the guide is not reloaded when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
