/*
 * Mutable holder for one puzzle element; GridXmlWriter.save reads each cell through its cell
 * field.
 */
package com.tortaren.model;

import com.tortaren.game.elements.PuzzleElement;

public class CellHolder {
    public PuzzleElement cell;
}
