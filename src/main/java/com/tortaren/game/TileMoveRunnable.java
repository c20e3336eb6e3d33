/*
 * Captures a fragment, puzzle element and target point so that moveElementTo can run later through
 * anything that executes a Runnable.
 */
package com.tortaren.game;

import android.graphics.PointF;

import com.tortaren.game.elements.PuzzleElement;

class TileMoveRunnable implements Runnable
{
	final PuzzleFragment game;
	final PuzzleElement tile;
	/**
	 * The point is stored by reference, so later changes to it alter where the tile goes.
	 */
	final PointF point;
	
	TileMoveRunnable(PuzzleFragment game, PuzzleElement tile, PointF point)
	{
		this.game = game;
		this.tile = tile;
		this.point = point;
	}
	
	@Override
	public void run()
	{
		game.moveElementTo(tile, point);
	}
}
