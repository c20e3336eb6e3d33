/*
 * Plays the fragment's loaded sound and/or vibrates, each only when its option is enabled; any
 * exception is ignored.
 */
package com.tortaren.game;

class SoundVibrateRunnable implements Runnable
{

	final PuzzleFragment game;
	
	SoundVibrateRunnable(PuzzleFragment game)
	{
		this.game = game;
	}
	
	@Override
	public void run()
	{
		try
		{
			if (game.options.sound)
				game.soundPool.play(game.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
			if (game.options.vibration)
				PuzzleFragment.vibrateShort(game.getContext());
		}
		catch (Exception e) {}
	}

}
