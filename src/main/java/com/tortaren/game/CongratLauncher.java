/*
 * Opens CongratActivity from the puzzle fragment. It passes the current Utils orientation code
 * under "ORIENTATION" and the game's sound option under "SOUND".
 */
package com.tortaren.game;

import android.content.Intent;

import com.tortaren.Utils;
import com.tortaren.congrat.CongratActivity;

class CongratLauncher implements Runnable
{

	final PuzzleFragment game;

	CongratLauncher(PuzzleFragment game)
	{
		this.game = game;
	}
	
	@Override
	public void run()
	{
		// The receiving activity must read these same extra keys.
		int orientation = Utils.getScreenOrientation(game.getActivity());
		Intent intent = new Intent(game.getActivity(), CongratActivity.class);
		intent.putExtra("ORIENTATION", orientation);
		intent.putExtra("SOUND", game.options.sound);
		game.startActivity(intent);
	}
	
}
