package com.miletec.pitman.logic.ai.path;

import android.util.Log;

import com.miletec.framework.util.tech.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

/**
 * Searches for a passable path on labyrinth.
 * This class uses LinkedList as lower-level data structure.
 */

public final class PathFinder {
    public final static int NULL_COORD = -1;
    
    /**
     * Fixed neighbour order; with a distance tie findNextPathNode takes the first match after the
     * rotating start index.
     */
    private final static Point ADJACENCY[] = {
        new Point(0, -1),   // TOP
        new Point(-1, 0),   // LEFT
        new Point(0, 1),    // BOTTOM
        new Point(1, 0)     // RIGHT
        };
    
    /**
     * Stop condition that stops when the given cell is reached
     */
    private static final class StopAtCell implements SearchingStopCondition {
        /**
         * Compared by value, so the caller's point must stay unchanged while a search runs.
         */
        private Point stopper;

        public void setStopper(Point stopper) {
            this.stopper = stopper;
        }
        
        @Override
        public boolean needStop(Point found) {
            return stopper.sameAs(found);
        }
        
    }
    
    /**
     * Condition to stop the path search
     */
    private interface SearchingStopCondition {
        public boolean needStop(Point found);
    }
    
    /**
     * Stop condition to find path to a single cell
     */
    private final StopAtCell stopAtCell = new StopAtCell();
    /**
     * Stop condition that never stops
     */
    private final SearchingStopCondition neverStop = new SearchingStopCondition() {

        @Override
        public boolean needStop(Point found) {
            return false;
        }
    };
    
    /**
     * Stores last used adjacency vector
     */
    private int adjacedIndex = 0;
    /**
     * Starts invalid so path queries throw until the first search completes.
     */
    private boolean pathDataInvalid = true;
    /**
     * Searching source cell
     */
    private final Point goal = new Point(0, 0);
    /**
     * Indicate that path finder have no goal
     * and thus no traversal is posible
     */
    private boolean noGoal = true;
    /**
     * Buffer that stores temporarilly constructed path
     */
    private final ArrayList<Point> pathBuffer = new ArrayList<Point>();
    /**
     * Generator of random numbers for choosing among equally short paths
     */
    private final Random random = new Random(System.nanoTime());
    /**
     * Buffer for converting coordinates to Point
     */
    private final Point convertionBuffer = new Point();
    private final Point previousPathNode = new Point();
    private final Point pathNode = new Point();
    /**
     * Returned by getFirstPathVector, so the vector changes on the next call.
     */
    private final Point correctedPathNode = new Point();
    /**
     * Stores pre-calculated path values
     */
    private final int[][] pathMap;
    /**
     * Passability map on labyrinth level
     */
    private final PassabilityMap passibility;
    /**
     * List that works as queue
     */
    private final LinkedList<Point> searchingFront;
    
    public PathFinder(int width, int height) {
        if ((0 >= width) || (0 >= height)) {
            throw new IllegalArgumentException("Invalid arguments: all must be possetive");
        }
        
        this.pathMap = new int[height + PassabilityMap.BORDER_SIZE + PassabilityMap.BORDER_SIZE][width + PassabilityMap.BORDER_SIZE + PassabilityMap.BORDER_SIZE];
        this.passibility = new PassabilityMap(width, height);
        this.searchingFront = new LinkedList<Point>();
    }
    
    public void setGoalCell(int x, int y) {
        // An invalid or cleared goal keeps the old goal point and distance data but makes path
        // queries return empty.
        if (((NULL_COORD == x) && (NULL_COORD == y)) || (passibility.cellInvalid(x, y))) {
            noGoal = true;
        } else {
            this.goal.set(x + PassabilityMap.BORDER_SIZE, y + PassabilityMap.BORDER_SIZE); // shift into bordered coord system
            noGoal = false;
            pathDataInvalid = true;
        }
    }
    
    /**
     * Returns full path from source to goal
     * @param sourceX x coordinate
     * @param sourceY y coordinate
     * @return list of path vectors, empty if there is no goal
     */
    public ArrayList<Point> findPath(int sourceX, int sourceY) {
        convertionBuffer.set(sourceX, sourceY);
        return this.findPath(convertionBuffer);
    }
    
    public ArrayList<Point> findPath(Point source) {
        if (source == null) {
            throw new IllegalArgumentException("'source' must be non-null reference");
        }
        
        if (!noGoal) {
            // The search visits bordered points, so the stopper is the source shifted into them.
            stopAtCell.setStopper(new Point(source.getX() + PassabilityMap.BORDER_SIZE, source.getY() + PassabilityMap.BORDER_SIZE));
            findAllPaths(stopAtCell);
            return getFullPath(source.getX(), source.getY());
        } else {
            pathBuffer.clear();
            return pathBuffer;
        }
    }
    
    public void findAllPaths() {
        if ((pathDataInvalid || !searchingFront.isEmpty()) && (!noGoal)) {
            findAllPaths(neverStop);
        }
    }
    
    /**
     * Breadth-first flood from the goal: cells are added at the head and taken from the tail,
     * giving each passable cell its step count to the goal.
     */
    private void findAllPaths(SearchingStopCondition stopCondition) {
        passibility.copyTo(pathMap);
        searchingFront.clear();
        // The goal cell is marked 0 even if the map has it unpassable, so a goal on an occupied
        // cell still gets distances.
        searchingFront.add(goal);
        pathMap[goal.getY()][goal.getX()] = 0;
            
        while (!searchingFront.isEmpty()) {
            Point currentPoint = searchingFront.removeLast();
            
            for (Point adjaced : ADJACENCY) {
                int adjacedX = adjaced.getX() + currentPoint.getX();
                int adjacedY = adjaced.getY() + currentPoint.getY();
                int cellValue = pathMap[adjacedY][adjacedX];
                        
                if (PassabilityMap.CELL_PASSABLE == cellValue) {
                    // A cell is set once when first reached; it is no longer CELL_PASSABLE after
                    // that, so it is never revisited.
                    pathMap[adjacedY][adjacedX] = pathMap[currentPoint.getY()][currentPoint.getX()] + 1;
                    searchingFront.addFirst(new Point(adjacedX, adjacedY));
                }
            }
                
            // Checked after the neighbours are expanded, so the stop cell's neighbours are already
            // numbered.
            if (stopCondition.needStop(currentPoint)) {
                break;
            }
        }
        
        // A stopped search leaves cells in the front: cells farther than the stop cell keep no
        // distance, so findAllPaths() searches again and goalTraversalAvalible() says no.
        pathDataInvalid = false;
    }
    
    /**
     * Shows is path exists for current data
     */
    public boolean goalTraversalAvalible() {
        // Only says the distances are current and complete, not that any path from a given cell
        // reaches the goal.
        return !pathDataInvalid && searchingFront.isEmpty();
    }
    
    public void pathDataIsInvalid() {
        this.pathDataInvalid = true;
    }
    
    /**
     * Finds the first next-path node from current cell
     * @param center       start point
     * @return         next-path node
     */
    private Point findFirstPathNode(Point center) {    
        // Picks the smallest neighbouring distance; equal distances are chosen between at random,
        // and the later one wins with probability one half each time.
        int shortestPathLength = Integer.MAX_VALUE;
        Point firstNode = null;
            
        for (Point adjaced : ADJACENCY) {
            int adjacedX = adjaced.getX() + center.getX();
            int adjacedY = adjaced.getY() + center.getY();
                
            int length = pathMap[adjacedY][adjacedX];
            
            // Negative values mark walls and unreached cells and are skipped.
            if ((length >= 0) &&
                    ((shortestPathLength > length)
                        || ((shortestPathLength == length) && random.nextBoolean()))
                ) {
                shortestPathLength = pathMap[adjacedY][adjacedX];
                // reuse preallocated point
                this.pathNode.setX(adjacedX);
                this.pathNode.setY(adjacedY);
                firstNode = this.pathNode;
            }
        }
        
        // Returns the shared pathNode, so callers must copy it before the next search step.
        return firstNode;
    }
    
    /**
     * Searches for next-path node from the current one by ADJACENCY array
     * @param center current node
     * @return next-path node
     */
    private Point findNextPathNode(Point center) {
        // Unlike findFirstPathNode this requires a neighbour exactly one step nearer the goal.
        int previusDistance = pathMap[center.getY()][center.getX()];
        
        if (0 > previusDistance) {
            Log.e("PathFinder", "internal error in path searching algorithm");
        }
        
        Point pathNode = null;
        
        for (int i = 0; i < ADJACENCY.length; ++i) {
            Point adjaced = ADJACENCY[adjacedIndex];
            // The start index carries over between calls, so tie choices rotate through
            // directions.
            adjacedIndex = (adjacedIndex + 1) % ADJACENCY.length;
            int adjacedX = adjaced.getX() + center.getX();
            int adjacedY = adjaced.getY() + center.getY();
            
            if ((0 <= pathMap[adjacedY][adjacedX]) && ((previusDistance - 1) == pathMap[adjacedY][adjacedX])) {
                // reuse preallocated point
                this.pathNode.setX(adjacedX);
                this.pathNode.setY(adjacedY);
                pathNode = this.pathNode;
                break;
            }
        }
        
        return pathNode;
    }
    
    private void addToPath(Point source, Point destination) {
        // Turns the source point into the step vector in place; the point must not be used as a
        // coordinate afterwards.
        source.set(destination.getX() - source.getX(), destination.getY() - source.getY());
        this.pathBuffer.add(source);
    }
    
    /**
     * Returns (x,y) vectors line to the goal
     * @param sourceX current x
     * @param sourceY current y
     * @return list of vectors, empty if there is no goal or sourceX/sourceY is invalid
     */
    public ArrayList<Point> getFullPath(int sourceX, int sourceY) {
        return getPartialPath(sourceX, sourceY, Integer.MAX_VALUE);
    }
    
    /**
     * Returns path to the goal with limited length, if Integer.MAX_VALUE
     * is passed, full path will be returned
     * @param sourceX x coordinate 
     * @param sourceY y coordinate 
     * @param maxPathLength maximum path length to construct
     * @return list of vectors, empty if there is no goal or sourceX/sourceY is invalid
     */
    public ArrayList<Point> getPartialPath(final int sourceX, final int sourceY, final int maxPathLength) {
        if (pathDataInvalid) {
            throw new IllegalStateException("path data is invalid");
        }
        
        this.pathBuffer.clear();
        
        if (noGoal || passibility.cellInvalid(sourceX, sourceY)) {
            return pathBuffer;
        }
        
        // Shift into bordered coordinates; for source (2,3) the map cell is (3,4).
        Point currentPoint = new Point(sourceX + PassabilityMap.BORDER_SIZE, sourceY + PassabilityMap.BORDER_SIZE); // because internal path map uses independent coord system
        Point nextPoint = findFirstPathNode(currentPoint);
        
        // From the goal itself the path is empty.
        if ((null != nextPoint) && !currentPoint.sameAs(goal)) {
            // Copied because findFirstPathNode returns the shared buffer that the next step would
            // overwrite.
            nextPoint = nextPoint.copy();
            addToPath(currentPoint, nextPoint);
            
            // Stops at the goal or when maxPathLength vectors are collected.
            while (!((null == nextPoint) || nextPoint.sameAs(goal) || (pathBuffer.size() >= maxPathLength))) {
                currentPoint = nextPoint;
                nextPoint = findNextPathNode(nextPoint).copy();
                addToPath(currentPoint, nextPoint);
            }
        }
        
        // Vectors are gathered source-to-goal, so after reversing the first step from the source
        // is last.
        Collections.reverse(pathBuffer);
        
        return pathBuffer;
    }
    
    /**
     * Returns vector to the first point of path given
     * @return vector to the first point (with all x/y diff absolute value <= 1), or null if there is none
     */
    public Point getFirstPathVector(int sourceX, int sourceY) {
        if (pathDataInvalid) {
            throw new IllegalStateException("path data is invalid");
        }
        
        // correctedPathNode first holds the source and then is overwritten with the vector.
        this.correctedPathNode.set(sourceX + PassabilityMap.BORDER_SIZE, sourceY + PassabilityMap.BORDER_SIZE);
        Point nextPoint = findFirstPathNode(this.correctedPathNode);
        
        if ((!noGoal) && (null != nextPoint) && !this.correctedPathNode.sameAs(goal)) {
            this.correctedPathNode.set(nextPoint.getX() - this.correctedPathNode.getX(),
                    nextPoint.getY() - this.correctedPathNode.getY());
            return this.correctedPathNode;
        } else {
            return null;
        }
    }
    
    /**
     * Fills given array of Points with path vectors, from (0,0) source point
     * @param sourceX start x
     * @param sourceY start y
     * @param path array to fill
     * @return number of vectors written to the array, if no partial path avaliable,
     *          returns 0
     */
    public int fillArrayWithPath(int sourceX, int sourceY, Point[] path) {
        if (pathDataInvalid) {
            throw new IllegalStateException("path data is invalid");
        }
        
        // Returns no steps without a goal, an array to fill or a valid source.
        if (noGoal || (path == null) || (0 == path.length) || passibility.cellInvalid(sourceX, sourceY)) {
            return 0;
        }
        
        // algorithm is quite like getPartialPath, but does not allocate additional memory
        int pathVectorCounter = 0;
        
        this.previousPathNode.set(sourceX + PassabilityMap.BORDER_SIZE, sourceY + PassabilityMap.BORDER_SIZE);
        Point nextPoint = findFirstPathNode(this.previousPathNode);
        
        if ((null != nextPoint) && !this.previousPathNode.sameAs(goal)) {
            // Elements of the array must be non-null, since each is set in place.
            path[pathVectorCounter].set(nextPoint.getX() - this.previousPathNode.getX(), nextPoint.getY() - this.previousPathNode.getY());
            pathVectorCounter++;
            
            // Stops at the goal or when the array is full, leaving later elements untouched.
            while (!((null == nextPoint) || nextPoint.sameAs(goal) || (pathVectorCounter >= path.length))) {
                this.previousPathNode.set(nextPoint);
                nextPoint = findNextPathNode(nextPoint);
                
                path[pathVectorCounter].set(nextPoint.getX() - this.previousPathNode.getX(), nextPoint.getY() - this.previousPathNode.getY());
                pathVectorCounter++;
            }
        }
        
        return pathVectorCounter;
    }
    
    private final static int CHARS_PER_CELL = 3;
    
    /**
     * Print path map to the system.out
     */
    public void debugPrintMap() {
        for (int i = PassabilityMap.BORDER_SIZE; i < pathMap.length - PassabilityMap.BORDER_SIZE; ++i) {
            for (int j = PassabilityMap.BORDER_SIZE; j < pathMap[i].length - PassabilityMap.BORDER_SIZE; ++j) {
                if (pathMap[i][j] >= 0) {
                    System.out.print(pathMap[i][j]);
                } else {
                    System.out.print('N');
                }
                
                System.out.print(' ');
            }
            
            System.out.print('\n');
        }
    }
    
    /**
     * Print passability map to the Android log
     */
    public void debugAndroidPrintMap() {
        StringBuilder mapRowText = new StringBuilder(CHARS_PER_CELL * pathMap[0].length);
        // Overwrites the distance data with raw passability, so the data is marked invalid until a
        // new search runs.
        passibility.copyTo(pathMap);
        pathDataInvalid = true;
        
        for (int i = PassabilityMap.BORDER_SIZE; i < pathMap.length - PassabilityMap.BORDER_SIZE; ++i) {
            for (int j = PassabilityMap.BORDER_SIZE; j < pathMap[i].length - PassabilityMap.BORDER_SIZE; ++j) {
                mapRowText.append(pathMap[i][j]);
                mapRowText.append(' ');
            }
            
            Log.d(String.valueOf(i) + '\t', mapRowText.toString());
            mapRowText.delete(0, mapRowText.length());
        }
    }
    
    public void debugResetRandom() {
        // A fixed seed makes tie choices repeatable.
        this.random.setSeed(0);
    }
    
    public PassabilityMap getPassibilityMap() {
        return this.passibility;
    }
    
    public Point getGoal() {
        return this.goal;
    }
}
