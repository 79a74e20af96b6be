// Stand-in for the ad SDK's banner loading, which cannot be had here: load() puts a plain
// placeholder banner into the screen's llAdView.
package ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

public class AdLoader {

	private final Activity activity;

	public AdLoader(Activity activity) {
		this.activity = activity;
	}

	public void load() {
		LinearLayout adView = activity.findViewById(R.id.llAdView);
		if (adView == null)
			return;
		TextView banner = new TextView(activity);
		banner.setText(R.string.str_ad_placeholder);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		adView.removeAllViews();
		adView.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
	}
}
