// Stand-in for a helper of the ad SDK's service set (built by app.services.ServiceLocator), which
// cannot be had here: it keeps no state beyond what its callers give it.
package app.helpers;

public class BuildVersionInfo {

	/** The SDK level it was built for. */
	public final int sdkVersion;

	private BuildVersionInfo(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public static BuildVersionInfo forSdkVersion(int sdkVersion) {
		return new BuildVersionInfo(sdkVersion);
	}
}
