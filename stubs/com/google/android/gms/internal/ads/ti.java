// Stand-in for a class of the ad SDK (Google Mobile Ads), which cannot be had here: empty, so
// that the project's code that names it compiles and runs.
package com.google.android.gms.internal.ads;

public class ti {
}
