/*
 * A* estimate of remaining distance from a node to the goal.
 */
package com.telrivik.android.app.navigation.algorithm;

import com.telrivik.android.utils.Node;

public interface AStarHeuristic {

	float getEstimatedDistanceToGoal(Node neighbour, Node goal);


}
