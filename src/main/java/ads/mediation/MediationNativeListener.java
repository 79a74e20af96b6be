/*
 * Callback contract for a native ad adapter: it reports closes, load failures, impressions,
 * leaving the app, opening and loads, where a load can come bare or paired with a NativeAdData
 * holding the mapped assets. Every call passes the reporting adapter first.
 */
package ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

import adbase.AdError;
import nativead.CustomNativeAd;

@Deprecated
public interface MediationNativeListener
{
  public void onAdClosed(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);
  
  
  public void onAdFailedToLoad(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull AdError adError);
  
  
  public void onAdFailedToLoadWithReason(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull CustomNativeAd adErrorReason, @RecentlyNonNull String customErrorReason);
  
  
  public void onAdImpression(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull CustomNativeAd impressionType);
  
  
  public void onAdLeftApplication(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);
  
  
  public void onAdLoaded(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);
  
  
  /**
   * Use this variant when the adapter has filled a NativeAdData; onAdLoaded carries only the
   * adapter.
   */
  public void onAdLoadedMapped(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull NativeAdData nativeAdData);
  
  
  public void onAdOpened(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);
}
