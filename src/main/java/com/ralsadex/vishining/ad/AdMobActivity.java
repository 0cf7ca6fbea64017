/*
 * Shows a banner, three native ads and an interstitial that the user opens with a retry button.
 * onCreate sets the layout first, because every loader looks its views up by id.
 * initInterstitialAd also wires the button and sends the first interstitial request. Only the
 * banner is paused, resumed and destroyed along with the activity.
 */
package com.ralsadex.vishining.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralsadex.ui.base.BaseActivity;

import gotube.video.downloader.pro.R;

public class AdMobActivity extends BaseActivity {
    private InterstitialAd interstitialAd;
    private AdView adView;
    private Button retryButton;

    private void loadBannerAd(){
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private void initNativeAds(){
        NativeExpressAdView nativeAdView = (NativeExpressAdView) findViewById(R.id.adView);
        NativeExpressAdView nativeAdView1 = (NativeExpressAdView) findViewById(R.id.adView1);
        NativeExpressAdView nativeAdView2 = (NativeExpressAdView) findViewById(R.id.adView2);

        AdRequest nativeAdRequest = new AdRequest.Builder().build();
        nativeAdView.loadAd(nativeAdRequest);

        nativeAdRequest = new AdRequest.Builder().build();
        nativeAdView1.loadAd(nativeAdRequest);

        nativeAdRequest = new AdRequest.Builder().build();
        nativeAdView2.loadAd(nativeAdRequest);
    }

    /**
     * Must run before any retry click, since onRetryClicked and requestInterstitial use the
     * interstitialAd assigned here.
     */
    private void initInterstitialAd(){
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("YOUR_PLACEMENT_ID");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });

        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        requestInterstitial();
    }

    /**
     * A ready ad is shown at once; otherwise the user sees a toast and a new load is asked for,
     * which requestInterstitial skips while one is still pending or ready.
     */
    private void onRetryClicked() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            requestInterstitial();
        }
    }

    private void requestInterstitial() {
        // Only request a new ad when none is loading or loaded
        if (!this.interstitialAd.isLoading() && !this.interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob);

        loadBannerAd();

        initInterstitialAd();

        initNativeAds();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy, so its
        // work stops before the activity does.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
}
