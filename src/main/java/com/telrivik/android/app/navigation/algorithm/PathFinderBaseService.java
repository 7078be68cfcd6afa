/*
 * Shared base for the path-finding services. createNodeMap reads one floor's nodes, and each
 * node's neighbour ids, from the navigation content provider. getDistanceBetween gives the edge
 * cost, and SortedNodeList serves as the A* open list for subclasses that run their searches over
 * the returned map.
 */
package com.telrivik.android.app.navigation.algorithm;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.telrivik.android.app.navigation.provider.NavigationContract;
import com.telrivik.android.utils.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PathFinderBaseService extends IntentService{

    public PathFinderBaseService() {
        super("PathFinderBaseService");
    }

    public PathFinderBaseService(String name) {
        super(name);
    }

    /**
     * Does nothing here; the subclasses handle the request.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Creates a map from the floor id to the list of its nodes
     * @param floor_id need to have floor which we want to search navigation path
     * @return created Map
     */
    protected Map<String, ArrayList<Node>> createNodeMap(final String floor_id, boolean isMultifloor, String startId, String endId){

        final ArrayList<Node> nodes_list = new ArrayList<>();

        // The multifloor query keeps every node of the floor except type "poi", and the
        // single-floor query keeps only type "path". Both also take the start and end nodes by id,
        // whatever their floor. LIKE treats % and _ in the arguments as wildcards.
        String[] projection = new String[] { "x", "y", "id_node", "floor_id", "type" };
        String selection;
        String[] selectionArgs;
        Cursor nodes;
        if (isMultifloor){
            selection = "( floor_id LIKE ? AND type NOT LIKE ? ) OR ( id_node LIKE ? OR id_node LIKE ? )";
            selectionArgs = new String[] { floor_id, "poi", startId, endId };

        } else {
            selection = "( floor_id LIKE ? AND type LIKE ? ) OR ( id_node LIKE ? OR id_node LIKE ?)";
            selectionArgs = new String[] { floor_id, "path", startId, endId };
        }
            nodes = getContentResolver().query(NavigationContract.NodesEntry.CONTENT_URI, projection, selection, selectionArgs, null);

        // Builds one Node per row and runs a separate neighbour query for it, so loading costs one
        // query per node plus one.
        while (nodes.moveToNext()) {
            ArrayList<String> neighbours_list = new ArrayList<>();
            Node node = new Node(
                    nodes.getFloat(nodes.getColumnIndex("x")),
                    nodes.getFloat(nodes.getColumnIndex("y")),
                    nodes.getString(nodes.getColumnIndex("id_node")),
                    nodes.getString(nodes.getColumnIndex("floor_id")),
                    nodes.getString(nodes.getColumnIndex("type")));
            Cursor neighbours = getContentResolver().query(NavigationContract.NodeHasNeighboursEntry.CONTENT_URI,
                    new String[] { "neighbour_id" }, "nodes.id_node LIKE ? ",
                    new String[] { nodes.getString(nodes.getColumnIndex("id_node")) }, null);
            while (neighbours.moveToNext()) {
                String neighbour_id = neighbours.getString(neighbours.getColumnIndex("neighbour_id"));
                neighbours_list.add(neighbour_id);
            }
            // Each neighbour cursor is closed inside the loop, before the next row opens another.
            neighbours.close();
            node.setNeighbourNodes(neighbours_list);
            nodes_list.add(node);
        }
        nodes.close();
        // The result holds one entry keyed by floor_id, so callers that merge several floors into
        // one map lose entries whose floor ids are equal.
        return new HashMap<String, ArrayList<Node>>() {{
            put(floor_id, nodes_list);
        }};
    }

    /**
     * Euclidean distance; both branches of each ternary give the same absolute difference.
     * Example: (1,2) to (4,6) is sqrt(9+16) = 5.
     */
    protected double getDistanceBetween(Node current, Node neighbour) {
        float cur_X = current.getX();
        float cur_Y = current.getY();
        float neighbour_X = neighbour.getX();
        float neighbour_Y = neighbour.getY();
        float x_dist = (cur_X > neighbour_X ? Math.abs(neighbour_X - cur_X) : Math.abs(cur_X - neighbour_X));
        float y_dist = (cur_Y > neighbour_Y ? Math.abs(neighbour_Y - cur_Y) : Math.abs(cur_Y - neighbour_Y));
        return Math.sqrt(x_dist*x_dist + y_dist*y_dist);
    }

    /**
     * Open list kept sorted by Node's natural ordering; every add re-sorts the whole list, and
     * contains and remove rely on Node equality.
     */
    protected class SortedNodeList{

        private ArrayList<Node> list = new ArrayList<Node>();

        /**
         * Throws on an empty list, so callers check size first.
         */
        public Node getFirst() {
            return list.get(0);
        }

        public void clear() {
            list.clear();
        }

        public void add(Node node) {
            list.add(node);
            Collections.sort(list);
        }

        public void remove(Node n) {
            list.remove(n);
        }

        public int size() {
            return list.size();
        }

        public boolean contains(Node n) {
            return list.contains(n);
        }

    }
}
