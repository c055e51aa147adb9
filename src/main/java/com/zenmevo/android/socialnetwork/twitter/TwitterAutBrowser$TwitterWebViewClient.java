package com.zenmevo.android.socialnetwork.twitter;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient interno para tratar redirect.
 * 
 */
class TwitterAutBrowser$TwitterWebViewClient extends WebViewClient {

	/* Browser que recebe o resultado da autenticação. */
	final TwitterAutBrowser browser;

	TwitterAutBrowser$TwitterWebViewClient(TwitterAutBrowser browser) {
		this.browser = browser;
	}

	/**
	 * Always returns true, so every navigation is handled here: a matching URL ends the activity,
	 * and any other URL is reloaded in the same view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// verificar se é a url para pegar os tokens.
		if (url.startsWith("https://api.service.example/api/v2/")) {

			Intent intent = new Intent();
			// The caller gets result code 123 and reads the full callback URL back under this key.
			intent.putExtra("twitter_talken_callback", url);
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
