// Stand-in for a class of the ad SDK (Google Mobile Ads), which cannot be had here: empty, so
// that the project's code that names it compiles and runs.
package com.google.android.gms.internal.ads;

public class wt1 extends r90 {

	public wt1(vt1 first, q90 second) {
	}
}
