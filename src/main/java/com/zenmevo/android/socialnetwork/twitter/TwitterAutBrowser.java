/*
 * Shows a full-window WebView that loads the authentication address passed in the launching intent
 * and watches every navigation inside it. Addresses that do not start with a fixed callback prefix
 * are loaded in the same WebView. The first address that matches the prefix is returned to the
 * caller in the "twitter_talken_callback" extra with result code 123, and the activity then
 * finishes.
 */
package com.zenmevo.android.socialnetwork.twitter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		
		// Called before super.onCreate because the platform accepts window features only before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// A ColorDrawable of 0 is fully transparent, so the window draws no background of its own.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {

		return 2130903113;
	}
	
	@Override
	protected void initViews() {
		super.initViews();

		webView = (WebView) findViewById(R.id.tweeter_aut);
		// The caller must supply the start address in the "autentication_url" extra.
		authUrl = getIntent().getExtras().getString("autentication_url");
		
		// The client keeps this activity so it can set the result and finish it.
		webView.setWebViewClient(new TwitterWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(authUrl);
	}
	
	/**
	 * WebViewClient interno para tratar redirect.
	 * 
	 */
	static class TwitterWebViewClient extends WebViewClient {

		/* Browser que recebe o resultado da autenticação. */
		final TwitterAutBrowser browser;

		TwitterWebViewClient(TwitterAutBrowser browser) {
			this.browser = browser;
		}

		/**
		 * Returning true stops the WebView from loading the address itself, so other addresses are
		 * loaded explicitly in the else branch.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// verificar se é a url para pegar os tokens.
			if (url.startsWith("https://api.service.example/api/v2/")) {

				Intent intent = new Intent();
				intent.putExtra("twitter_talken_callback", url);
				// The whole callback address, query included, is the payload, and the caller reads
				// it under result code 123.
				browser.setResult(123, intent);

				browser.finish();
			}
			else {
				view.loadUrl(url);
			}

			super.shouldOverrideUrlLoading(view, url);
			return true;
		}
	}// FIM TwitterWebViewClient

	static class AccessTag {
	}
}// FIM TwitterAutBrowser
