/*
 * Plans a two-floor route for each request. onHandleIntent loads both floors into mNodesMap and
 * picks an elevator or stairs node on the start floor that links to the end floor. It then runs A*
 * from the start to that node, and from its linked end-floor node to the goal. Candidates are
 * ranked by getNodeRange, so mStartNode and mEndNode must be set first. findNearestCommunication
 * must run before getNewStartNodeId, because it stores the linked end-floor id that the second
 * search starts from. Each leg's ids are copied out of mPathNodesIds right after its search, and
 * showMap broadcasts both legs or a cancel.
 */
package com.telrivik.android.app.navigation.algorithm;

import android.content.Intent;

import com.telrivik.android.utils.FloatPoint;
import com.telrivik.android.utils.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultifloorPathFinderService extends PathFinderBaseService{

    public static final String USE_STAIRS = "USE_STAIRS";
    public static final String START_FLOOR_ID = "START_FLOOR_ID";
    public static final String END_FLOOR_ID = "END_FLOOR_ID";
    public static final String START_ID = "START_ID";
    public static final String END_ID = "END_ID";

    /**
     * Maps a floor id to the nodes loaded for it; findNode and findPath need the requested floor
     * to be present as a key.
     */
    private Map<String, ArrayList<Node>> mNodesMap;
    /**
     * Ids of the last path built by reconstructPath, goal first; replaced on each successful
     * search.
     */
    private ArrayList<String> mPathNodesIds;
    private ArrayList<FloatPoint> mStartFloorPath;
    private ArrayList<FloatPoint> mEndFloorPath;
    private ArrayList<String> mStartPathNodesIds;
    private ArrayList<String> mEndPathNodesIds;
    private AStarHeuristic mHeuristic;
    private ArrayList<Node> mClosedList = new ArrayList<Node>();
    private SortedNodeList mOpenList = new SortedNodeList();
    private boolean mUseStairs;
    private String mStartFloorId = "";
    private String mEndFloorId = "";
    private String mStartId = "";
    private String mEndId = "";
    /**
     * Volatile because onDestroy sets it on the main thread while onHandleIntent runs on the
     * IntentService worker thread; the search loop and showMap both check it.
     */
    private volatile boolean mStop = false;
    private Node mStartNode;
    private Node mEndNode;
    private Node mStairsNode;
    private Node mElevatorNode;
    /**
     * End-floor node ids linked to the chosen elevator and stairs nodes; getNewStartNodeId reads
     * one of them as the start of the second leg.
     */
    private String mStairsNewStartNodeId;
    private String mElevatorNewStartNodeId;
    private Node mOptimalCommNode;
    private boolean mUsedElevatorInPath;

    public MultifloorPathFinderService() {
        super("MultifloorPathFinderService");
    }

    @Override
	public void onCreate() {
		super.onCreate();
        mNodesMap = new HashMap<>();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fresh containers for each intent, because the service instance is reused for queued
        // intents and the fields would otherwise carry the previous request's data.
        mNodesMap = new HashMap<>();
        mStartFloorPath = new ArrayList<FloatPoint>();
        mEndFloorPath = new ArrayList<FloatPoint>();
        mUseStairs = intent.getBooleanExtra(USE_STAIRS, false);
        mStartFloorId = intent.getStringExtra(START_FLOOR_ID);
        mEndFloorId = intent.getStringExtra(END_FLOOR_ID);
        mStartId = intent.getStringExtra(START_ID);
        mEndId = intent.getStringExtra(END_ID);
        // Each map is keyed by its floor id, so when both floor ids are equal the second load
        // replaces the first.
        mNodesMap.putAll(createNodeMap(mStartFloorId, true, mStartId, mEndId));
        mNodesMap.putAll(createNodeMap(mEndFloorId, true, mStartId, mEndId));
        // Either lookup yields null if its id is not in that floor's list.
        mStartNode = findNode(mStartId, mStartFloorId);
        mEndNode = findNode(mEndId, mEndFloorId);
        // The elevator is always searched, since the branch without stairs uses it directly as the
        // connecting node.
        mElevatorNode = findNearestCommunication("elevator");
        if (mUseStairs){
            mStairsNode = findNearestCommunication("stairs");
            // Ties go to the elevator; if neither is found, the result is null and the request is
            // cancelled below.
            mOptimalCommNode = findOptimalCommNode();
            mUsedElevatorInPath = mOptimalCommNode != null && mOptimalCommNode.getType().equals("elevator");
        } else {
            mOptimalCommNode = mElevatorNode;
            mUsedElevatorInPath = true;
        }
        // A null connecting node means no elevator (or stairs, when allowed) on the start floor
        // has a neighbour on the end floor.
        if (mOptimalCommNode != null && !mStop) {
            mStartFloorPath = findPath(mStartId, mOptimalCommNode.getId(), mStartFloorId);
            // Copied at once because the second findPath replaces mPathNodesIds; if a leg finds no
            // route, the field keeps older ids, but showMap then cancels on the empty point list.
            mStartPathNodesIds = mPathNodesIds;
            // The second leg starts at the end-floor node linked to the chosen elevator or stairs,
            // not at the connecting node itself, which belongs to the start floor's list.
            mEndFloorPath = findPath(getNewStartNodeId(), mEndId, mEndFloorId);
            mEndPathNodesIds = mPathNodesIds;
            showMap();
        } else {
            Intent broadcast = new Intent();
            broadcast.setAction("android.desmart.com.ossanavigation.PATH_CANCELLED");
            sendBroadcast(broadcast);
        }
    }

    /**
     * Reads the id stored by findNearestCommunication for the chosen type; mOptimalCommNode must
     * be non-null, which onHandleIntent checks before calling this.
     */
    private String getNewStartNodeId(){
        return mOptimalCommNode.getType().equals("elevator") ? mElevatorNewStartNodeId : mStairsNewStartNodeId;
    }

    /**
     * Re-looks up each candidate by id and floor, treats a missing one as infinitely far, and
     * returns the smaller summed range. Example: elevator 12 and stairs 10 picks the stairs; 10
     * and 10 picks the elevator because of <=.
     */
    private Node findOptimalCommNode(){
        Node elevator = null;
        Node stairs = null;
        if (mElevatorNode != null) {
            elevator = findNode(mElevatorNode.getId(), mElevatorNode.getFloor());
        }
        if (mStairsNode != null) {
            stairs = findNode(mStairsNode.getId(), mStairsNode.getFloor());
        }
        double elevator_sum_range = (elevator == null) ? Double.POSITIVE_INFINITY : getNodeRange(elevator);
        double stairs_sum_range = (stairs == null) ? Double.POSITIVE_INFINITY : getNodeRange(stairs);
        return (elevator_sum_range <= stairs_sum_range) ? elevator : stairs;
    }

    /**
     * Sum of the straight-line distances from start to node and from node to end; only x and y
     * count. Example: node (3,4), start (0,0), end (3,0) gives 5 + 4 = 9.
     */
    private double getNodeRange(Node node){
        float node_start_x_diff = node.getX() - mStartNode.getX();
        float node_start_y_diff = node.getY() - mStartNode.getY();
        float node_end_x_diff = node.getX() - mEndNode.getX();
        float node_end_y_diff = node.getY() - mEndNode.getY();
        double node_range_from_start = Math.sqrt( node_start_x_diff * node_start_x_diff + node_start_y_diff * node_start_y_diff );
        double node_range_to_end = Math.sqrt( node_end_x_diff * node_end_x_diff + node_end_y_diff * node_end_y_diff );
        return node_range_from_start + node_range_to_end;
    }

    /**
     * Keeps the linked node of this type with the smallest getNodeRange. On a tie it keeps
     * whichever the HashMap key set yields first, which has no fixed order. Returns null when no
     * such node exists and then leaves the stored end-floor id unchanged.
     */
    private Node findNearestCommunication(String type){
        HashMap<Node, String> available_comm_map = findAvailableCommunication(type);
        Set<Node> available_comm = available_comm_map.keySet();
        Double min_range = Double.POSITIVE_INFINITY;
        Node min_range_node = null;
        for (int i = 0; i < available_comm.toArray().length; i++){
            Node node = (Node)available_comm.toArray()[i];
            double sum_range = getNodeRange(node);
            if (sum_range < min_range){
                min_range = sum_range;
                min_range_node = node;
            }
        }
        // Remember the node on the other floor connected to the chosen communication node
        if (min_range_node != null){
            setNewStartNodeId(available_comm_map, type, min_range_node);
        }
        return min_range_node;
    }

    /**
     * Any type other than "elevator" writes the stairs field.
     */
    private void setNewStartNodeId(HashMap<Node, String> available_comm_map, String type, Node min_range_node){
        if (type.equals("elevator")){
            mElevatorNewStartNodeId = available_comm_map.get(min_range_node);
        } else {
            mStairsNewStartNodeId = available_comm_map.get(min_range_node);
        }
    }

    /**
     * Maps each start-floor node of the given type to the id of an end-floor node among its
     * neighbours. The floor check matters because the end floor's list also holds the start node,
     * which is fetched by id from its own floor. When several end-floor nodes match, the last one
     * wins because put overwrites.
     */
    private HashMap<Node, String> findAvailableCommunication(String type){
        ArrayList<Node> all_start_floor_nodes = mNodesMap.get(mStartFloorId);
        ArrayList<Node> all_end_floor_nodes = mNodesMap.get(mEndFloorId);
        ArrayList<Node> all_comm = new ArrayList<>();
        HashMap<Node, String> available_comm = new HashMap<>();
        for (Node node : all_start_floor_nodes){
            if (node.getType().equals(type)){
                all_comm.add(node);
            }
        }
        for (Node node : all_comm){
            Object[] neighbours = node.getNeighbourNodesList().toArray();
            for (Node neighbour_node : all_end_floor_nodes){
                for (int i = 0; i < neighbours.length; i++){
                    // If node on the end floor is a neighbour of the communication node from the start floor
                    if (neighbour_node.getId().equals(neighbours[i].toString()) &&
                            neighbour_node.getFloor().equals(mEndFloorId)){
                        available_comm.put(node, neighbour_node.getId());
                    }
                }
            }
        }
        return available_comm;
    }


    /**
     * Linear scan of one floor's list that returns null when the id is absent.
     */
    private Node findNode(String nodeId, String floorId){
        for (Node node : mNodesMap.get(floorId)){
            if (node.getId().equals(nodeId)){
                return node;
            }
        }
        return null;
    }


    /**
     * Returns the path points goal first. The result is an empty list when an id is missing, when
     * the start and goal ids are equal (the else-if leaves end null), when the goal is
     * unreachable, or when the service is stopping.
     */
    public ArrayList<FloatPoint> findPath(String start_id, String goal_id, String floor_no){

        mHeuristic = new ClosestHeuristics();
        mOpenList = new SortedNodeList();
        mClosedList = new ArrayList<Node>();
        // Only this floor's nodes take part; neighbour ids that point to another floor find no
        // match below and are skipped.
        ArrayList<Node> nodes = mNodesMap.get(floor_no);
        Node start = null;
        Node end = null;
        for (Node node : nodes){
            if (node.getId().equals(start_id)){
                start = node;
            } else if (node.getId().equals(goal_id)){
                end = node;
            }
        }
        if (start != null && end != null){
            start.setStart(true);

            end.setGoal(true);

            start.setDistanceFromStart(0);

            mClosedList.clear();
            mOpenList.clear();

            mOpenList.add(start);

            while(mOpenList.size() != 0 && !mStop){
                Node current = mOpenList.getFirst();

                // The goal is tested when it is taken from the open list, not when first reached,
                // so a shorter route found meanwhile can still replace its predecessor.
                if (current.isGoal()){
                    return reconstructPath(current, start);
                }

                mOpenList.remove(current);
                mClosedList.add(current);

                for (String neighbour_id : current.getNeighbourNodesList()){

                    Node neighbour = null;
                    for (Node node : nodes){
                        if (node.getId().equals(neighbour_id)){
                            neighbour = node;
                        }
                    }

                    // We only check it if it is not in closed list.
                    if (neighbour != null && !mClosedList.contains(neighbour)){

                        // Tentative cost is current's cost plus the Euclidean edge length; a
                        // current node at (0,0) with cost 10 and a neighbour at (6,8) gives 20.
                        double neighbourDistanceFromStart = current.getDistanceFromStart() + getDistanceBetween(current, neighbour);

                        boolean isNeighbourGood = false;

                        // If it is not in the open list, then it is good.
                        if (!mOpenList.contains(neighbour)){

                            isNeighbourGood = true;

                            // It is in open list, check its distance from start, if it is generated path is shorter.
                        } else if (neighbourDistanceFromStart < neighbour.getDistanceFromStart()){

                            isNeighbourGood = true;
                        }

                        // The neighbour node can be updated and made a part of the path.
                        if(isNeighbourGood){
                            neighbour.setPreviousNode(current);
                            neighbour.setDistanceFromStart(neighbourDistanceFromStart);
                            neighbour.setHeuristicDistanceFromGoal(mHeuristic.getEstimatedDistanceToGoal(neighbour, end));
                            // (Re-)added once its distances are set, so the open list sorts it by them.
                            mOpenList.remove(neighbour);
                            mOpenList.add(neighbour);
                        }
                    }

                }
            }
        }
        // Reached when the open list empties, the service stops, or the start or goal is missing
        // from this floor.
        return new ArrayList<FloatPoint>();
    }

    /**
     * Sends path points to draw in high level
     */
    private void showMap(){
        Intent broadcast = new Intent();

        // Either empty leg or a stop request turns the whole result into a cancel.
        if (mStartFloorPath.size() == 0 || mEndFloorPath.size() == 0 || mStop){
            broadcast.setAction("android.desmart.com.ossanavigation.PATH_CANCELLED");
        }else{
            broadcast.setAction("android.desmart.com.ossanavigation.PATH_FOUND");
            broadcast.putExtra("KEY_IS_MULTIFLOOR", true);
            broadcast.putExtra("KEY_USED_ELEVATOR", mUsedElevatorInPath);
            // Both point lists are in goal-to-start order, as reconstructPath builds them.
            broadcast.putParcelableArrayListExtra("KEY_FIRST_PATH", mStartFloorPath);
            broadcast.putParcelableArrayListExtra("KEY_SECOND_PATH", mEndFloorPath);
            broadcast.putStringArrayListExtra("KEY_FIRST_PATH_IDS", mStartPathNodesIds);
            broadcast.putStringArrayListExtra("KEY_SECOND_PATH_IDS", mEndPathNodesIds);
            broadcast.putExtra("KEY_FIRST_FLOOR_ID", mStartFloorId);
            broadcast.putExtra("KEY_SECOND_FLOOR_ID", mEndFloorId);
        }
        getApplicationContext().sendBroadcast(broadcast);
    }

	/**
	 * Follows predecessor links back from the goal until a node has none, then appends the start,
	 * so the chain A to B to C yields points and ids C, B, A. It also replaces mPathNodesIds,
	 * which callers read after findPath returns.
	 */
	private ArrayList<FloatPoint> reconstructPath(Node node, Node start_node){
		ArrayList<FloatPoint> path = new ArrayList<FloatPoint>();
		mPathNodesIds = new ArrayList<String>();
		while( node.getPreviousNode() != null) {
			path.add(new FloatPoint(node.getX(), node.getY()));
			mPathNodesIds.add(node.getId());
			node = node.getPreviousNode();
		}
		path.add(new FloatPoint(start_node.getX(), start_node.getY()));
		mPathNodesIds.add(start_node.getId());
		return path;
	}

	@Override
	public void onDestroy() {
        // Set before teardown so a running search loop ends early and showMap sends a cancel.
        mStop = true;
		super.onDestroy();
	}


}
