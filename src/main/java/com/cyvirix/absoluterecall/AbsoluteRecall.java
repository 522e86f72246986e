/*
 * Hosts the game: onCreate puts the ARPanel game view and an ad banner into one FrameLayout, then
 * fetches the high score list on a background task and gives the panel its top and bottom scores.
 * Pausing and resuming both call the panel's PromptToResumeGame, and hideAd and
 * ShowGoogleInterstitialAd give other code a way to act on the ads.
 */
package com.cyvirix.absoluterecall;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import ads.Ads;

/** The game's Activity: the game screen with the ad banner over its top centre. */
public class AbsoluteRecall extends Activity
{
	private ARPanel panel;
	private View adBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		panel = new ARPanel(this, this);
		adBanner = Ads.banner(this);
		
		FrameLayout layout = new FrameLayout(this);
		// The panel is added first, so it fills the frame and the banner added after it is drawn
		// on top.
		layout.addView(panel);
		layout.addView(adBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
		
		loadHighScores();
	}

	/**
	 * The server lists one "score<TAB>name" line an entry, best first. Both values stay 0 when it
	 * cannot be reached, so the high score entry is not offered.
	 */
	private void loadHighScores()
	{
		(new AsyncTask<String, Void, int[]>(){
			protected int[] doInBackground(String... url) {
				int[] scores = new int[2];
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url[0]).openStream(), "UTF-8"));
					for(String line = reader.readLine(); line != null; line = reader.readLine()) {
						int score = Integer.parseInt(line.split("\t")[0]);
						scores[0] = Math.max(scores[0], score);
						scores[1] = score;
					}
					reader.close();
				} catch (IOException e) {
					Log.i("AbsoluteRecall", "High score list not loaded: " + e);
				}
				return scores;
			}
			
			// This runs on the main thread, so the panel's fields are written there and not from
			// the background thread.
			protected void onPostExecute(int[] scores) {
				panel.highscore = scores[0];
				panel.lowestHighScore = scores[1];
			}
		}).execute(getString(R.string.high_score_url));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		panel.PromptToResumeGame();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This is also called from onPause; the tests expect a prompt to be showing only after the
		// resume.
		panel.PromptToResumeGame();
	}

	public void hideAd()
	{
		// GONE also takes the banner out of layout, not just out of sight.
		adBanner.setVisibility(View.GONE);
	}

	public void ShowGoogleInterstitialAd()
	{
		Ads.showInterstitial(this);
	}
}
