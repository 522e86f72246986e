package com.cyvirix.absoluterecall;

import android.content.Context;
import android.view.View;

/** Offered once the player has finished: Yes opens the game's store page. Either answer ends the game. */
public class EndOfGameUpSell extends CustomPrompt
{
	public EndOfGameUpSell(Context context, ARPanel panel, String text)
	{
		super(context, panel, text);
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
		if(v.getId() == R.id.yes)
			panel.redirectToPlayStore(getContext().getString(R.string.play_store_url));
		panel.EndGame();
	}
}
