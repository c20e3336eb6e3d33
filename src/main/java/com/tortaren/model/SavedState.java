/*
 * Plain result object that GridXmlReader fills with the parsed grid settings and with the cells in
 * document order.
 */
package com.tortaren.model;

import com.tortaren.GridSettings;
import com.tortaren.game.elements.PuzzleElement;

import java.util.List;

public class SavedState {
    public GridSettings grid;
    public List<PuzzleElement> cells;
}
