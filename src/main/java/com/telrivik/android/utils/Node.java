package com.telrivik.android.utils;

import java.util.ArrayList;

/**
 * Used for easy creation and manipulation of nodes used in Navigation
 */
public class Node implements Comparable<Node> {

    // Node Neighbours
    private ArrayList<String> mNeighbourNodesList = new ArrayList<String>();
    // The previous node on the path to this node
    private Node mPreviousNode;
    // DestinationView Node ID (string) [e.g. N1, N2, ... , Nn]
    private String mId;
    // X coordinate of the node
    float mX;
    // Y coordinate of the node
    float mY;
    // If the node is starting node or not
    public boolean mIsStart;
    // If the node is goal node or not
    public boolean mIsGoal;
    // The floor the node is on
    String mFloor;
    // The type of the node
    private String mType;
    // Whether the node was already visited by the path search
    boolean mVisited;
    // The distance from the starting node to the current node
    double mDistanceFromStart;
    // The estimated distance left from the current node to the goal node
    double mHeuristicDistanceFromGoal;

    /**
     * Unlike the other constructor, this leaves the coordinates and distances at 0, the id, floor
     * and type null, and the neighbour list empty.
     */
    public Node() {
    }

    /**
     * Used for easy Node creation purposes
     *
     * @param X
     * @param Y
     * @param Id
     * @param Floor
     * @param Type
     */
    public Node(float X, float Y, String Id, String Floor, String Type) {
        mX = X;
        mY = Y;

        mId = Id;
        mFloor = Floor;
        mType = Type;
        mIsStart = false;
        mIsGoal = false;

        mVisited = false;
        // Integer.MAX_VALUE marks a node not yet reached. Any real path length is smaller, so the
        // first distance the search finds replaces it.
        mDistanceFromStart = Integer.MAX_VALUE;
        mNeighbourNodesList = new ArrayList<String>();
    }

    /**
     * Add neighbouring nodes of the active node
     *
     * @param neighboursList
     */
    public void setNeighbourNodes(ArrayList<String> neighboursList) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up here. Neighbours are held as node ids, not Node references.
        mNeighbourNodesList = neighboursList;
    }

    /**
     * Comparable interface requires this method
     *
     * @param otherNode
     * @return
     */
    @Override
    public int compareTo(Node otherNode) {
        // Orders by distance from start plus the estimated distance to the goal, lowest first, so
        // a sorted queue yields the most promising node first. For example, 3 + 4 = 7 sorts before
        // 2 + 6 = 8. Equal totals compare as 0.
        double myTotalDistanceFromGoal = getHeuristicDistanceFromGoal()
                + getDistanceFromStart();
        double otherTotalDistanceFromGoal = otherNode
                .getHeuristicDistanceFromGoal()
                + otherNode.getDistanceFromStart();
        if (myTotalDistanceFromGoal < otherTotalDistanceFromGoal) {
            return -1;
        } else if (myTotalDistanceFromGoal > otherTotalDistanceFromGoal) {
            return 1;
        } else {
            return 0;
        }
    }

    // -------------------------------------------------------------------------
    // ------------------Basic getters and setters------------------------------
    // -------------------------------------------------------------------------
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isVisited() {
        return mVisited;
    }

    public void setVisited(boolean visited) {
        mVisited = visited;
    }

    public double getDistanceFromStart() {
        return mDistanceFromStart;
    }

    public void setDistanceFromStart(double distanceFromStart) {
        this.mDistanceFromStart = distanceFromStart;
    }

    public double getHeuristicDistanceFromGoal() {
        return mHeuristicDistanceFromGoal;
    }

    /**
     * The float argument is widened to double for storage.
     */
    public void setHeuristicDistanceFromGoal(float heuristicDistanceFromGoal) {
        this.mHeuristicDistanceFromGoal = heuristicDistanceFromGoal;
    }

    public Node getPreviousNode() {
        return mPreviousNode;
    }

    public void setPreviousNode(Node previousNode) {
        this.mPreviousNode = previousNode;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getNeighbourNodesList() {
        return mNeighbourNodesList;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        this.mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        this.mY = y;
    }

    public boolean isStart() {
        return this.mIsStart;
    }

    public void setStart(boolean isStart) {
        this.mIsStart = isStart;
    }

    public boolean isGoal() {
        return this.mIsGoal;
    }

    public void setGoal(boolean isGoal) {
        this.mIsGoal = isGoal;
    }

    public String getFloor() {
        return mFloor;
    }

    public void setFloor(String floor) {
        this.mFloor = floor;
    }
}
