package com.cyvirix.absoluterecall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A Yes/No prompt that the game waits behind. Its buttons act by the message it shows: the exit
 * prompt, the resume prompt, or a game-over prompt asking to play again.
 */
public class CustomPrompt extends Dialog implements View.OnClickListener
{
	ARPanel panel;
	private String message;

	public CustomPrompt(Context context, ARPanel panel, String message)
	{
		super(context);
		this.panel = panel;
		this.message = message;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prompt);
		((TextView)findViewById(R.id.message)).setText(message);
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		dismiss();
		boolean yes = v.getId() == R.id.yes;
		Context context = getContext();
		
		if(message.equals(context.getString(R.string.exit_game_text))) {
			if(yes) panel.EndGame();
			else panel.resumeGame();
		} else if(message.equals(context.getString(R.string.resume_game_text))) {
			if(yes) panel.resumeGame();
			else panel.EndGame();
		} else if(yes) {
			panel.NewGame();
		} else {
			panel.ShowInterstitialAd();
			panel.EndOfGameUpSell();
		}
	}
}
