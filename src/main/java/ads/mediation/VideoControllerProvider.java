/*
 * Exposes a single getter that hands out a ys video controller.
 */
package ads.mediation;

import com.google.android.gms.internal.ads.ys;

public abstract interface VideoControllerProvider
{
public abstract ys getVideoController();
}
