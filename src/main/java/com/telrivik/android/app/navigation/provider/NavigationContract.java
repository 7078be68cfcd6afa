/*
 * Defines the content URIs, MIME types, table names and column names that provider queries and UI
 * code share. Each entry class builds its URI from BASE_CONTENT_URI plus one path constant. The
 * three relation classes (NodeHasCategory, NodeHasNeighboursEntry, FloorHasNodesEntry) carry only
 * a URI and a type, and queries against them use column names from the table entries. The
 * buildXUri helpers append a numeric id to form single-row URIs.
 */
package com.telrivik.android.app.navigation.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class NavigationContract {

    /**
     * The content resolver routes every URI built here to the provider registered under this
     * authority.
     */
    public static final String AUTHORITY = "com.telrivik.android.oriflamelondon2015.provider2";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PATH_FLOORS = "floors";
    public static final String PATH_NODES = "nodes";
    public static final String PATH_CATEGORIES = "categories";
    public static final String PATH_NEIGHBOURS = "neighbours";
    public static final String PATH_NODE_HAS_CATEGORY = "node_has_category";
    public static final String PATH_NODE_HAS_NEIGHBOURS = "node_has_neighbours";
    public static final String PATH_FLOOR_HAS_NODES = "floor_has_nodes";

    /**
     * Floors table; its name column is floor_name, which is distinct from the node and category
     * name columns.
     */
    public static final class FloorsEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLOORS).build();

        public static final String TABLE_NAME = "floors";

        /**
         * Builds on CURSOR_DIR_BASE_TYPE, giving vnd.android.cursor.dir/<authority>/floors for
         * multi-row results.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + TABLE_NAME;

        public static final String _ID = "_id";
        /**
         * A separate floor identifier column, distinct from the _id row key.
         */
        public static final String ID_FLOOR = "id_floor";
        public static final String FILENAME = "filename";
        public static final String NAME = "floor_name";

        public static Uri buildFloorsUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }

    /**
     * Nodes table, used by the autocomplete query and the floor lookup of the excluded point.
     */
    public static final class NodesEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NODES).build();

        public static final String TABLE_NAME = "nodes";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + TABLE_NAME;

        public static final String _ID = "_id";
        /**
         * String node id, compared with LIKE in the pick queries and returned as the picked id.
         */
        public static final String ID_NODE = "id_node";
        /**
         * Read both from nodes rows and from floor_has_nodes rows, so both results must expose
         * this name.
         */
        public static final String FLOOR_ID = "floor_id";
        /**
         * Each table gives its name column a distinct name, so joined results can carry node and
         * category names without a clash.
         */
        public static final String NAME = "node_name";
        public static final String DESCRIPTION = "description";
        /**
         * The autocomplete adapter suggests only rows whose type is "poi".
         */
        public static final String TYPE = "type";
        public static final String CATEGORY_ID = "category_id";

        public static final String X = "x";
        public static final String Y = "y";

        public static Uri buildNodesUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }

    /**
     * Categories table; its _ID values double as loader ids in the pick fragment.
     */
    public static final class CategoriesEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();

        public static final String TABLE_NAME = "categories";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + TABLE_NAME;

        public static final String _ID = "_id";
        public static final String ID_CATEGORY = "id_category";
        public static final String NAME = "category_name";


        public static Uri buildCategoriesUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }

    /**
     * Neighbours table, keyed by a node id and the id of a neighbouring node.
     */
    public static final class NeighboursEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NEIGHBOURS).build();

        public static final String TABLE_NAME = "neighbours";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + TABLE_NAME;

        public static final String _ID = "_id";
        public static final String ID_NODE = "id_node";
        public static final String NEIGHBOUR_ID = "neighbour_id";


        public static Uri buildNeighboursUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }

    /**
     * Node/category join used for the child lists, whose selection qualifies columns with the
     * nodes and categories table names.
     */
    public static final class NodeHasCategory implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NODE_HAS_CATEGORY).build();

        /**
         * The type names both joined tables, for example
         * vnd.android.cursor.dir/<authority>/nodes/categories.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + NodesEntry.TABLE_NAME + "/" + CategoriesEntry.TABLE_NAME;

    }

    public static final class NodeHasNeighboursEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NODE_HAS_NEIGHBOURS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + NodesEntry.TABLE_NAME + "/" + NeighboursEntry.TABLE_NAME;

    }

    /**
     * Floor/node relation, queried by node id to find the floor of a tapped point.
     */
    public static final class FloorHasNodesEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLOOR_HAS_NODES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + FloorsEntry.TABLE_NAME + "/" + NodesEntry.TABLE_NAME;

    }

}
