package com.telrivik.android.app.navigation.algorithm;

import android.content.Intent;

import com.telrivik.android.utils.FloatPoint;
import com.telrivik.android.utils.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds a route between two nodes on a single floor and sends it as a broadcast.
 */
public class PathFinderService extends PathFinderBaseService{
    public static final String FLOOR_ID = "FLOOR_ID";
    public static final String START_ID = "START_ID";
    public static final String END_ID = "END_ID";

    private Map<String, ArrayList<Node>> mNodesMap;
    private ArrayList<FloatPoint> mShortestPath;
    private ArrayList<String> mPathNodesIds;
    private AStarHeuristic mHeuristic;
    private ArrayList<Node> mClosedList = new ArrayList<Node>();
    private SortedNodeList mOpenList = new SortedNodeList();
    /**
     * Set in onDestroy and checked before loading and in the search loop.
     */
    private volatile boolean mStop;

    public PathFinderService() {
        super("PathFinderService");
    }

    @Override
	public void onCreate() {
		super.onCreate();
        mNodesMap = new HashMap<>();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        String floor_no = intent.getStringExtra(FLOOR_ID);
        String start_id = intent.getStringExtra(START_ID);
        String end_id = intent.getStringExtra(END_ID);
        // Skips loading and searching once the service is being destroyed.
        if (!mStop) {
            // Replaces the map for each intent, so nodes from earlier requests are not reused.
            mNodesMap = createNodeMap(floor_no, false, start_id, end_id);
            mShortestPath = null;
            mPathNodesIds = null;
            findPath(start_id, end_id, floor_no);
            if (mShortestPath == null) showMap(floor_no);
        }
    }


    /**
     * A* over one floor. The result is broadcast from inside the loop through showMap rather than
     * returned. If an endpoint is missing or no route exists, onHandleIntent sends PATH_CANCELLED.
     */
    public void findPath(String start_id, String goal_id, String floor_no){

		mHeuristic = new ClosestHeuristics();
		mOpenList = new SortedNodeList();
		mClosedList = new ArrayList<Node>();
        ArrayList<Node> nodes = mNodesMap.get(floor_no);
        Node start = null;
        Node end = null;
        // Because of the else-if, equal start and goal ids leave end null, so nothing is searched.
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

                // Tested when the node is chosen from the open list, so its distance from start is
                // the best found.
                if (current.isGoal()){
                    mShortestPath = reconstructPath(current, start);
                    showMap(floor_no);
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
	}

	private void showMap(String floor_no){
        Intent broadcast = new Intent();

        // mPathNodesIds stays null until a path has been built.
        if (mPathNodesIds == null || mPathNodesIds.size() == 0 || mStop){
            broadcast.setAction("android.desmart.com.ossanavigation.PATH_CANCELLED");
        }else{
            broadcast.setAction("android.desmart.com.ossanavigation.PATH_FOUND");
            broadcast.putParcelableArrayListExtra("KEY_PATH", mShortestPath);
            broadcast.putStringArrayListExtra("KEY_PATH_NODES_IDS", mPathNodesIds);
            broadcast.putExtra("KEY_FLOOR_ID", floor_no);
        }
        getApplicationContext().sendBroadcast(broadcast);
	}

	/**
	 * Follows previous links from goal to start, so the broadcast lists run goal first. The start
	 * is appended after the loop, whose exit condition is a null previous link.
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
        // Set before super.onDestroy so the search loop sees it and ends.
        mStop = true;
		super.onDestroy();
	}


}
