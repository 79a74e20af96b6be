/*
 * Read-only contract for ad-request targeting data: a keyword set, birthday, gender code, location
 * and several flags, each exposed as a getter with no setters.
 */
package ads.mediation;

import android.location.Location;

import androidx.annotation.RecentlyNonNull;

import java.util.Date;
import java.util.Set;

@Deprecated
public interface AdTargetingInfo
  {
    
    @Deprecated
    public boolean isTestDevice();


    public boolean isDesignedForFamilies();

    @RecentlyNonNull
    public Set<String> getKeywords();

    @Deprecated
    @RecentlyNonNull
    public Date getBirthday();

    
    public int getGender();

    @RecentlyNonNull
    public  Location getLocation();

    @Deprecated
    public int getChildDirectedTag();
}
