package com.miletec.pitman.labyrinth;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;
import com.miletec.pitman.labyrinth.tiles.LabyrinthTile;

/**
 * class represents single level on labyrinth, or how it sometimes called it is "Board".  
 */
public class Level {

    /**
     * Relative position contants for Relative operations of labyrinth.
     */
    public static final int UP = -1;
    /**
     * DOWN shares the value 1 with RIGHT, and UP shares -1 with LEFT, so the constants carry only
     * a sign; the caller picks the axis by passing the value as x or y.
     */
    public static final int DOWN = 1;
    public static final int LEFT = -1;
    public static final int RIGHT = 1;
    public static final int NONE = 0;

    /**
     * Id of the object marking the level entrance.
     */
    public static final String LEVEL_ENTER_OBJECT_ID = "object_level_enter_point";

    /**
     * Stays null until a loader calls setLevelEnterPoint; callers of getLevelEnterPoint must
     * handle null.
     */
    private LabyrinthObject levelEnterPoint = null;

    /**
     * Tiles of level.
     */
    private LabyrinthTile tileLayer[][];

    /**
     * Objects of level.
     */
    private LabyrinthObject objectLayer[][];

    /**
     * Heigh of labyrinth
     */
    private int height;

    /**
     * width of labyrinth;
     */
    private int width;

    /**
     * Creates completely empty level, with initialized tiles.
     * This one will need tiles for realistic/graphical purposes, level loader is supposed
     * to supply level object with them.
     * @param legWidth
     * @param legHeight
     */
    public Level(int legWidth, int legHeight) {
        height = legHeight;
        width  = legWidth;

        // Both layers are indexed [x][y], column first, so a 3 wide, 2 high level has
        // tileLayer.length 3 and tileLayer[0].length 2.
        tileLayer   = new LabyrinthTile[width][height];
        objectLayer = new LabyrinthObject[width][height];

        for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
                // Every cell gets its own tile that knows its coordinates, so the relative lookups
                // can start from any tile without a null check on the layer.
                tileLayer[i][j] = new LabyrinthTile();
                tileLayer[i][j].setXY(i, j);
                objectLayer[i][j] = null;
            }
        }
    }
    
    public LabyrinthObject getLevelEnterPoint() {
        return levelEnterPoint;
    }

    public void setLevelEnterPoint(LabyrinthObject levelEnterPoint) {
        this.levelEnterPoint = levelEnterPoint;
    }
    

    /**
     * Get's labyrinth height
     * @return length of labyrinth height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get's labyrinth width
     * @return length of labyrinth width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set's specific position in level for the object applied.
     * This method overrides any previous object assigned at the specified position.
     * @param obj object to place
     * @param x X coordinate on which whe want to put object.
     * @param y Y coordinate on which whe want to put object.
     */
    public void setObject(LabyrinthObject obj, int x, int y) {
        // Unlike getRelative, absolute access throws instead of returning null when the position
        // lies outside the level.
        if(x < 0 || y < 0 || x >= width || y >= height) throw new ArrayIndexOutOfBoundsException("Outside of the labyrinth.");
        objectLayer[x][y] = obj;
    }

    /**
     * Retruns object by relative movement from object supplied by X and Y.
     * @param referencedFrom - starting point of relative movement
     * @param x - relative movement in x direction
     * @param y - relative movement in y direction
     * @return object, or null if the position is outside of the labyrinth
     */
    public LabyrinthObject getRelative(LabyrinthObject referencedFrom, int x, int y) throws ArrayIndexOutOfBoundsException{
        // Out of range targets yield null, so a null result means either an empty cell or a
        // position off the edge. The argument itself must not be null.
        if(
                referencedFrom.getX() + x < 0 || referencedFrom.getY() + y < 0
                || referencedFrom.getX() + x >= width || referencedFrom.getY() + y >= height
                ) return null;

        // From an object at (2,3), offsets (Level.RIGHT, Level.NONE) read cell (3,3).
        return this.objectLayer[referencedFrom.getX() + x][referencedFrom.getY() + y];
    }

    public LabyrinthTile getRelative(LabyrinthTile referencedFrom, int x, int y) throws ArrayIndexOutOfBoundsException{
        if(
                referencedFrom.getX() + x < 0 || referencedFrom.getY() + y < 0
                || referencedFrom.getX() + x >= width || referencedFrom.getY() + y >= height
                ) return null;

        return this.tileLayer[referencedFrom.getX() + x][referencedFrom.getY() + y];
    }

    /**
     * Crosses layers: the position comes from an object, the result is the tile under the offset
     * cell.
     */
    public LabyrinthTile getRelativeTile(LabyrinthObject referencedFrom, int x, int y) throws ArrayIndexOutOfBoundsException{
        if(
                referencedFrom.getX() + x < 0 || referencedFrom.getY() + y < 0
                || referencedFrom.getX() + x >= width || referencedFrom.getY() + y >= height
                ) return null;

        return this.tileLayer[referencedFrom.getX() + x][referencedFrom.getY() + y];
    }

    /**
     * Crosses layers: the position comes from a tile, the result is the object at the offset cell,
     * possibly null.
     */
    public LabyrinthObject getRelativeObject(LabyrinthTile referencedFrom, int x, int y) throws ArrayIndexOutOfBoundsException{
        if(
                referencedFrom.getX() + x < 0 || referencedFrom.getY() + y < 0
                || referencedFrom.getX() + x >= width || referencedFrom.getY() + y >= height
                ) return null;

        return this.objectLayer[referencedFrom.getX() + x][referencedFrom.getY() + y];
    }

    /**
     * Returns object by specified position supplied by X and Y.
     * @param x - inspected position in x direction
     * @param y - inspected position in y direction
     * @return object
     */
    public LabyrinthObject getObject(int x, int y) {
        if(x < 0 || y < 0 || x >= width || y >= height) throw new ArrayIndexOutOfBoundsException("Outside of the labyrinth.");
        return objectLayer[x][y];
    }

    ///////////////////////
    //  Tiles of level   //
    ///////////////////////

    /**
     * Returns tile in current position in labyrinth.
     *
     * @param x - position supplied by in X direction
     * @param y - position supplied by in Y direction
     * @return Labyrinth tile at specified position
     */
    public LabyrinthTile getTile(int x, int y) {
        if(x < 0 || y < 0 || x >= width || y >= height) throw new ArrayIndexOutOfBoundsException("Outside of the labyrinth.");
        return tileLayer[x][y];
    }

    public void setTile(LabyrinthTile labyrinthTile, int i, int j) {
        // Replacing a tile does not update its stored coordinates; the caller must set them to
        // match i and j.
        if(i < 0 || j < 0 || i >= width || j >= height) throw new ArrayIndexOutOfBoundsException("Outside of the labyrinth.");
        tileLayer[i][j] = labyrinthTile;
    }

    /**
     * Method presents a way that level can present explosions or the destruction bonuses.
     * @param AmmoThatExplodes the bomb that will produce an explosion
     */
    public void explosion(Ammunition AmmoThatExplodes) {
        // A null bomb is treated as a broken game state and fails loudly rather than being
        // ignored.
        if(AmmoThatExplodes == null) throw new RuntimeException("Bomb is not where it supposed to be");

        final int radius      = AmmoThatExplodes.getAmmoRadius();
        final int power      = AmmoThatExplodes.getAmmoPower();
        // The explosion spreads in four rays from the bomb's cell; the bomb's own cell is never
        // damaged here.
        int x =  AmmoThatExplodes.getX(), y = AmmoThatExplodes.getY();


        /////////////////////////////////////////////////////////////////////////////////
        // szukamy bloków w gore
        for(int i = 0; i < radius; i++) {
            // Each ray steps first and then checks bounds, so radius counts cells beyond the bomb:
            // radius 2 from y=5 reaches y=4 and y=3.
            y--;
            if(y < 0) break;
            LabyrinthObject r_tmp = getObject(x, y);
            if(r_tmp != null) {
                // An indestructible object stops the ray without taking damage.
                if(r_tmp.isDestructable()) {
                    r_tmp.inflictDamage(power);
                } else {
                    break;
                }
                // gracz nie powoduje zakończenia expolzji
                if(!(r_tmp instanceof GeneralActor)) break;
            }
        }

        // Restore the centre before the next ray, because the previous loop moved y.
        x = AmmoThatExplodes.getX();
        y = AmmoThatExplodes.getY();

        /////////////////////////////////////////////////////////////////////////////////
        // szukamy bloków w dol
        for(int i = 0; i < radius; i++) {
            y++;
            if(height <= y) break;
            LabyrinthObject r_tmp = getObject(x, y);
            if(r_tmp != null) {
                if(r_tmp.isDestructable()) {
                    r_tmp.inflictDamage(power);
                } else {
                    break;
                }
               // gracz nie powoduje zakończenia expolzji
                if(!(r_tmp instanceof GeneralActor)) break;
            }
        }
        // Only y needs resetting here, since the downward ray never changed x.
        y = AmmoThatExplodes.getY();

        /////////////////////////////////////////////////////////////////////////////////
        // szukamy bloków w prawo
        for(int i = 0; i < radius; i++) {
            x++;
            if(width <= x) break;
            LabyrinthObject r_tmp = getObject(x, y);
            if(r_tmp != null) {
                if(r_tmp.isDestructable()) {
                    r_tmp.inflictDamage(power);
                } else {
                    break;
                }
                // gracz nie powoduje zakończenia expolzji
                if(!(r_tmp instanceof GeneralActor)) break;
            }
        }

        // Both are reset, because the rightward ray moved x.
        x = AmmoThatExplodes.getX();
        y = AmmoThatExplodes.getY();
        /////////////////////////////////////////////////////////////////////////////////
        // szukamy bloków w lewo
        for(int i = 0; i < radius; i++) {
            x--;
            if(x < 0) break;
            LabyrinthObject r_tmp = getObject(x, y);
            if(r_tmp != null) {
                if(r_tmp.isDestructable()) {
                    r_tmp.inflictDamage(power);
                } else {
                    break;
                }
                // gracz nie powoduje zakończenia expolzji
                if(!(r_tmp instanceof GeneralActor)) break;
            }
        }
    }
}
