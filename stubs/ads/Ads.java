/*
 * Stand-in for the ad network, which cannot be had here. It shows no ads: the banner is a view with
 * the word "Ad", and the interstitial is a full-screen dialog with the word "Ad" that a touch closes.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Ads
{
	public static TextView banner(Context context)
	{
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setPadding(40, 4, 40, 4);
		return banner;
	}

	public static void showInterstitial(Context context)
	{
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = banner(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(48);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.show();
	}
}
