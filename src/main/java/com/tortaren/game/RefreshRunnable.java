/*
 * Calls the fragment's onPuzzleComplete on whichever thread runs it.
 */
package com.tortaren.game;

class RefreshRunnable implements Runnable
{

	final PuzzleFragment game;
	
	RefreshRunnable(PuzzleFragment game)
	{
		this.game = game;
	}
	
	@Override
	public void run()
	{
		game.onPuzzleComplete();
	}

}
