/*
 * Estimates the remaining A* cost as straight-line distance, so from (0,0) to a goal at (3,4) it
 * returns 5.
 */
package com.telrivik.android.app.navigation.algorithm;

import com.telrivik.android.utils.Node;

public class ClosestHeuristics implements AStarHeuristic {
	

	
	@Override
	public float getEstimatedDistanceToGoal(Node neighbour, Node goal) {
		float xd = Math.abs(goal.getX() - neighbour.getX());
		float yd = Math.abs(goal.getY() - neighbour.getY());
		return (float) Math.sqrt((xd*xd)+(yd*yd));
	}

}
