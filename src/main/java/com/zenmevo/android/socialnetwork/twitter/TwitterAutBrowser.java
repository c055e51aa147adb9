package com.zenmevo.android.socialnetwork.twitter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.PinSecuredActivity;

/**
 * Classe que cria o browser de autenticação do twitter.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class TwitterAutBrowser extends PinSecuredActivity {

	/* Atributos. */
	private WebView webView;
	private String authUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before super.onCreate, because BaseActivity.onCreate sets the content view,
		// and window features cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Alpha is zero, so the window background is fully transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {

		// Not -1, so BaseActivity.onCreate passes it to setContentView.
		return 2130903113;
	}
	
	@Override
	protected void initViews() {
		super.initViews();

		webView = (WebView) findViewById(R.id.tweeter_aut);
		// The launching intent must put the start URL under this exact key.
		authUrl = getIntent().getExtras().getString("autentication_url");
		
		// The client is set before loadUrl so that even the first redirect is intercepted.
		webView.setWebViewClient(new TwitterAutBrowser$TwitterWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(authUrl);
	}
	
}// FIM TwitterAutBrowser
