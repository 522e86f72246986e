/*
 * Shown at the end of a game: the player types a name, and submitting posts the name and
 * panel.score as a form to the high score URL on a background task. The dialog closes before the
 * request is made. PromptForNewGame is called with true when the send failed, so the prompt that
 * follows depends on the outcome.
 */
package com.cyvirix.absoluterecall;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Asks for the player's name and sends it with the score to the high score list. */
public class EnterHighScore extends Dialog implements View.OnClickListener
{
	private ARPanel panel;
	private EditText name;

	public EnterHighScore(Context context, ARPanel panel)
	{
		super(context);
		this.panel = panel;
		// The dialog is not cancelable, so back cannot skip it; only a valid submit closes it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enter_high_score);
		((TextView)findViewById(R.id.score)).setText(getContext().getString(R.string.new_high_score, panel.score));
		name = findViewById(R.id.name);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		final String player = name.getText().toString().trim();
		// A name that is empty after trimming, such as "   ", sets an error on the field and
		// leaves the dialog open.
		if(player.length() == 0) {
			name.setError(getContext().getString(R.string.name_needed));
			return;
		}
		dismiss();
		
		final String url = getContext().getString(R.string.high_score_url);
		(new AsyncTask<Void, Void, Boolean>(){
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
					// With output enabled, HttpURLConnection sends the request as a POST carrying
					// the written body.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					// The name is URL-encoded so that & or = in it cannot split the form. For
					// example, player a&b with score 4 sends name=a%26b&score=4.
					out.write(("name=" + URLEncoder.encode(player, "UTF-8") + "&score=" + panel.score).getBytes("UTF-8"));
					out.close();
					// Only HTTP 200 counts as sent.
					return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				} catch (IOException e) {
					// Any I/O failure, such as an unreachable server, counts as not sent.
					return false;
				}
			}
			
			// "Submitted" only when the server took the score.
			protected void onPostExecute(Boolean sent) {
				panel.PromptForNewGame(!sent);
			}
		}).execute();
	}
}
