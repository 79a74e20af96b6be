/*
 * Callback contract through which a banner adapter reports load success or failure, opening,
 * closing, leaving the app and custom events; every method receives the reporting adapter so the
 * listener can tell which one fired.
 */
package ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import adbase.AdError;

@Deprecated
public interface MediationBannerListener
{
  
  
  public void onAdClosed(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);
  
  
  public void onAdFailedToLoad(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter, @RecentlyNonNull AdError adRequestError);
  
  
  public void onAdLeftApplication(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);
  
  
  public void onAdLoaded(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);
  
  
  public void onAdOpened(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);
  
  
  /**
   * Passes an event name and its data string along with the adapter.
   */
  public void onAdCustomEvent(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter, @RecentlyNonNull String event, @RecentlyNonNull String data);
}
