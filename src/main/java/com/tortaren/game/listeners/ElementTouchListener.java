package com.tortaren.game.listeners;

import com.tortaren.game.elements.PuzzleElement;

/**
 * Told of a tile's drag: when the finger goes down on it, and where on the screen it is let go.
 */
public interface ElementTouchListener {
    void bringElementToFront(PuzzleElement element);

    void onElementDropped(PuzzleElement element, float x, float y);
}
