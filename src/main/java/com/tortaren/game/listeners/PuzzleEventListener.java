package com.tortaren.game.listeners;

/**
 * Told when a stopped tile moves again, and when the player stops a tile.
 */
public interface PuzzleEventListener {
    void onAlarm();

    void onPuzzleComplete();
}
