/*
 * Plain row and column pair; fitSize reuses it for width and height.
 */
package com.tortaren.game;

class Cell {
    public int row;
    public int column;

    public Cell(int row, int column){
        this.row = row;
        this.column = column;
    }
}
