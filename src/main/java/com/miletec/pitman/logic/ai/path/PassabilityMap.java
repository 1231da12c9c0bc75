/*
 * Holds cell states for the level inside a one-cell wall frame, so that looking at the neighbours
 * of an edge cell never leaves the array. Callers pass unbordered coordinates, and every setter
 * and getter adds BORDER_SIZE before indexing. copyTo hands the whole bordered grid to the path
 * finder as the starting grid for a search.
 */
package com.miletec.pitman.logic.ai.path;

import android.util.Log;

import java.util.Arrays;

/**
 * Stores information about passability state of labyrinth cells
 */
public final class PassabilityMap {
    /**
     * Both states are negative, so they can't be mistaken for the distances of zero or more that
     * the path finder writes into its copy.
     */
    public static final int CELL_PASSABLE = -1;
    public static final int CELL_UNPASSABLE = -2;
    public static final int BORDER_SIZE = 1;
    
    /**
     * Array of cell states that indicates if passable or not
     */
    private final int[][] map;
    
    /**
     * Checks against the inner size; e.g. width 5 gives a row length of 7, so x must lie in 0..4.
     * Bad pairs are logged and then refused by the callers.
     */
    private boolean coordIsGood(int x, int y) {
        boolean goodX = true;
        boolean goodY = true;
        
        if (0 > x || map[0].length - BORDER_SIZE - BORDER_SIZE <= x) {
            goodX = false;
        }
        
        if (0 > y || map.length - BORDER_SIZE - BORDER_SIZE <= y) {
            goodY = false;
        }
        
        if (!(goodX && goodY)) {
            Log.e("PassabilityMap.coordIsGood", "bad (x,y) pair: " + x + " " + y);
        }
        
        return goodX && goodY;
    }
    
    /**
     * The same range test as coordIsGood, but with no logging; true means the cell is outside the
     * level, e.g. x = -1 gives 1 > 0.
     */
    public boolean cellInvalid(int x, int y) {
        return BORDER_SIZE > (x + BORDER_SIZE)
            || BORDER_SIZE > (y + BORDER_SIZE)
            || (map.length - BORDER_SIZE <= (y + BORDER_SIZE))
            || (map[0].length - BORDER_SIZE <= (x + BORDER_SIZE));
    }
    
    public PassabilityMap(int width, int height) {
        if ((0 >= width) || (0 >= height)) {
            throw new IllegalArgumentException("PassabilityMap.<init>: illegal field width");
        }
        
        // E.g. width 5 and height 3 give a 5 by 7 array.
        this.map = new int[height + BORDER_SIZE + BORDER_SIZE][width + BORDER_SIZE + BORDER_SIZE]; // border on each side
        
        // Only rows 1..height are filled here; the top and bottom rows are filled after the loop.
        for (int i = BORDER_SIZE; i < (height + BORDER_SIZE); ++i) {
            // fill walls
            map[i][0] = CELL_UNPASSABLE;
            map[i][width + BORDER_SIZE] = CELL_UNPASSABLE;
            
            // fill content as passable
            Arrays.fill(map[i], BORDER_SIZE, BORDER_SIZE + width, CELL_PASSABLE);
        }
        
        // fill top and bottom borders
        Arrays.fill(map[0], CELL_UNPASSABLE);
        // Row height + 1 is the bottom border.
        Arrays.fill(map[height + BORDER_SIZE], CELL_UNPASSABLE);
    }
    
    public void cellIsPassable(int x, int y) {
        if (coordIsGood(x, y)) {
            this.map[y + BORDER_SIZE][x + BORDER_SIZE] = CELL_PASSABLE;
        }
    }

    public void cellIsUnpassable(int x, int y) {
        if (coordIsGood(x, y)) {
            this.map[y + BORDER_SIZE][x + BORDER_SIZE] = CELL_UNPASSABLE;
        }
    }
    
    /**
     * Cells outside the level count as unpassable.
     */
    public boolean isCellPassable(int x, int y) {
        if (!coordIsGood(x, y)) {
            return false;
        } else {
            return (CELL_PASSABLE == this.map[y + BORDER_SIZE][x + BORDER_SIZE]);
        }
    }
    
    /**
     * The destination must be sized height + 2 by width + 2; only its first row's length is
     * checked.
     */
    public void copyTo(final int[][] destination) {
        if ((destination == null)
                || (destination.length != map.length)
                || (destination[0].length != map[0].length)) {
            throw new IllegalArgumentException("PassabilityMap.copyTo: invalid destination");
        }
        
        for (int i = 0; i < map.length; ++i) {            
            System.arraycopy(map[i], 0, destination[i], 0, map[i].length);
        }
    }
}
