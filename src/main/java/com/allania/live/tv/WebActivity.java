/*
 * Loads a page address from the launching intent into a WebView with JavaScript and DOM storage
 * turned on, below a banner ad. The page loads only when the active network reports connected or
 * connecting; otherwise a retry message replaces the view. FullscreenChromeClient overlays HTML5
 * fullscreen video on the window's decor view and restores the saved system UI and orientation
 * afterwards. PageLoadClient copies the page title into the activity title and hides the progress
 * bar once loading ends.
 */
package com.allania.live.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.allania.live.tv.util.MessageHelper;

import king.tamil.tv.R;

public class WebActivity extends AppCompatActivity {

	WebView webView;
	ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webView);
		progressBar.setVisibility(View.VISIBLE);
		// The chrome client handles fullscreen video and the default poster, and the view client
		// tracks when a page finishes loading.
		webView.setWebChromeClient(new FullscreenChromeClient());
		webView.setWebViewClient(new PageLoadClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// File URLs may not read other files or other origins, even though general file access is
		// allowed above.
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setDomStorageEnabled(true);

		loadUrlIfConnected();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);

	}

	private void loadUrlIfConnected() {

		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// before isConnectedOrConnecting.
		ConnectivityManager conectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
		{
			webView.setBackgroundColor(Color.BLACK);
			// The address comes from the "numOfSongs" extra, the same key TvActivity reads; the
			// black background shows until the page paints.
			webView.loadUrl(getIntent().getExtras().getString("numOfSongs"));
		}
		else
		{
			// With no network, both the view and the spinner are hidden, because PageLoadClient
			// would never get a finished page to hide the spinner.
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			new MessageHelper(this).showMessage(getString(R.string.failed_try_again));
		}
	}

	/**
	 * Keeps the one fullscreen view the page has requested, plus the system UI flags and
	 * orientation saved before it was shown, so onHideCustomView can put them back.
	 */
	private class FullscreenChromeClient extends WebChromeClient {
		private View customView;
		private CustomViewCallback customViewCallback;
		private int originalOrientation;
		private int originalSystemUiVisibility;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while a view is already showing closes the current one and does not
			// show the new one.
			if (customView != null) {
				onHideCustomView();
				return;
			}
			customView = view;
			// Saved before changing anything, so onHideCustomView can restore exactly these
			// values.
			originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			originalOrientation = getRequestedOrientation();
			customViewCallback = callback;
			((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Immersive flags hide the status and navigation bars and let the overlay fill the
			// whole screen.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

		}

		@Override
		public void onHideCustomView() {
			((FrameLayout) getWindow().getDecorView()).removeView(customView);
			customView = null;
			// The saved flags and orientation are restored after the overlay is removed.
			getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
			setRequestedOrientation(originalOrientation);
			// The WebView is told the view is gone, then the callback is dropped so a later show
			// starts fresh.
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// No poster is supplied unless a fullscreen view is showing; otherwise a drawable
			// resource is decoded as the poster.
			if (customView == null) {
				return null;
			}
			return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.screen_music);
		}
	}

	class PageLoadClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The activity title takes the loaded page's title, and the spinner started in
			// onCreate is hidden.
			setTitle(view.getTitle());
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}
}
