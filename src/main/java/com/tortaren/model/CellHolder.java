package com.tortaren.model;

import com.tortaren.game.cells.Cell;

/**
 * Wrapper whose cell GridXmlWriter.save serializes; the cell must not be null.
 */
public class CellHolder {
    public Cell cell;
}
