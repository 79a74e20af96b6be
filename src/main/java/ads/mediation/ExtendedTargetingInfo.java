/*
 * Widens the base targeting contract with native ad options, a name-to-boolean permission map,
 * response info and two enable switches.
 */
package ads.mediation;

import androidx.annotation.RecentlyNonNull;

import java.util.Map;

import adinfo.ResponseInfo;
import nativead.NativeAdOptions;

@Deprecated
public interface ExtendedTargetingInfo extends AdTargetingInfo
{
  @Deprecated
  @RecentlyNonNull
  NativeAdOptions getNativeAdOptions();
  
  @RecentlyNonNull
  Map<String, Boolean> getPermissions();
  
  ResponseInfo getResponseInfo();
  
  boolean isMultiAdsEnabled();
  
  boolean isAdEnabled();
}
