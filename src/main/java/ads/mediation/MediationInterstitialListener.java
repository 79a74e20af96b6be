/*
 * Callback contract for an interstitial adapter's load, show, open and close outcomes, each call
 * naming the adapter that raised it.
 */
package ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import adbase.AdError;

@Deprecated
public interface MediationInterstitialListener
{
  
  
  public void onAdClosed(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);
  
  
  /**
   * Load failure arrives as a plain int code, whereas a show failure at onAdFailedToShow carries
   * an AdError.
   */
  @Deprecated
  public void onAdFailedToLoadWithCode(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter, int error);
  
  
  public void onAdFailedToShow(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter, @RecentlyNonNull AdError error);
  
  
  public void onAdLoaded(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);
  
  
  public void onAdOpened(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);
}
