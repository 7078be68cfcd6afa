/*
 * Exposes four SQLite tables (nodes, floors, neighbours, categories) and three joins over them
 * through a ContentProvider. A static UriMatcher turns each path into an int code. query, insert,
 * delete and update each switch on that code, so a new path must be registered in buildUriMatcher
 * and handled in every switch that should accept it. The three join paths are read-only: query
 * serves them through prebuilt SQLiteQueryBuilders, while insert, delete and update throw for
 * them. onCreate must run before any other call because it creates mDBHelper.
 */
package com.telrivik.android.app.navigation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class NavigationProvider extends ContentProvider {
    /**
     * Assigned only in onCreate; every CRUD method opens its database through it.
     */
    private NavigationDBHelper mDBHelper;

    /**
     * Match codes returned by sUriMatcher; only their distinctness matters, since every method
     * branches on them.
     */
    private static final int NODES = 100;
    private static final int FLOORS = 101;
    private static final int NEIGHBOURS = 102;
    private static final int FLOOR_HAS_NODES = 103;
    private static final int NODE_HAS_NEIGHBOURS = 104;
    private static final int CATEGORIES = 105;
    private static final int NODE_HAS_CATEGORY = 106;

    /**
     * Built once when the class loads and shared by all provider instances.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        // NO_MATCH makes the root URI and any unregistered path return -1, which reaches the
        // default branch in every method and throws IllegalStateException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.telrivik.android.oriflamelondon2015.provider2";

        // Paths are exact, with no "#" or "*" wildcards, so a URI with an extra segment such as
        // "nodes/5" does not match and is rejected by every method.
        matcher.addURI(authority, "nodes", NODES);
        matcher.addURI(authority, "floors", FLOORS);
        matcher.addURI(authority, "neighbours", NEIGHBOURS);
        matcher.addURI(authority, "floor_has_nodes", FLOOR_HAS_NODES);
        matcher.addURI(authority, "node_has_neighbours", NODE_HAS_NEIGHBOURS);
        matcher.addURI(authority, "categories", CATEGORIES);
        matcher.addURI(authority, "node_has_category", NODE_HAS_CATEGORY);

        return matcher;
    }

    /**
     * The LEFT JOIN keeps floors that have no nodes: such a floor yields one row with null node
     * columns, and a floor with three nodes yields three rows.
     */
    private static final SQLiteQueryBuilder sFloorHasNodesQueryBuilder;

    static {
        sFloorHasNodesQueryBuilder = new SQLiteQueryBuilder();
        sFloorHasNodesQueryBuilder.setTables(
                "floors LEFT JOIN nodes ON floors.id_floor = nodes.floor_id");
    }

    /**
     * Both tables have id_node, so a projection, selection or sort order that uses it must qualify
     * it as nodes.id_node or neighbours.id_node, or SQLite rejects it as ambiguous. A node with k
     * neighbour rows appears k times; a node with none appears once with null neighbour columns.
     */
    private static final SQLiteQueryBuilder sNodeHasNeighboursQueryBuilder = new SQLiteQueryBuilder();

    static {
        sNodeHasNeighboursQueryBuilder.setTables(
                "nodes LEFT JOIN neighbours ON nodes.id_node = neighbours.id_node");
    }

    /**
     * Nodes with no matching category, or with a null category_id, still appear once, with null
     * category columns.
     */
    private static final SQLiteQueryBuilder sNodeHasCategoryQueryBuilder = new SQLiteQueryBuilder();

    static {
        sNodeHasCategoryQueryBuilder.setTables(
                "nodes LEFT JOIN categories ON nodes.category_id = categories.id_category");
    }

    /**
     * Runs createDB on the helper before reporting success; it always returns true, so a failure
     * there surfaces only as a thrown exception.
     */
    @Override
    public boolean onCreate() {
        mDBHelper = new NavigationDBHelper(getContext());
        mDBHelper.createDB();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every code maps to a "dir" type, meaning each path addresses a set of rows rather than a
        // single item.
        switch(sUriMatcher.match(uri)) {
            case NODES:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/nodes";
            case FLOORS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/floors";
            case NEIGHBOURS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/neighbours";
            case FLOOR_HAS_NODES:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/floors/nodes";
            case NODE_HAS_NEIGHBOURS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/nodes/neighbours";
            case CATEGORIES:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/categories";
            case NODE_HAS_CATEGORY:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider2/nodes/categories";
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A readable database is enough here because this method only runs SELECTs, including for
        // the join paths.
        final SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor;
        switch(sUriMatcher.match(uri)) {
            case NODES:
                cursor = db.query(
                        "nodes",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case FLOORS:
                cursor = db.query(
                        "floors",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case NEIGHBOURS:
                cursor = db.query(
                        "neighbours",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // Join paths go through the static builders, whose table expression already holds the
            // JOIN. The caller's selection and projection therefore apply to the joined row.
            case FLOOR_HAS_NODES:
                cursor = sFloorHasNodesQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case NODE_HAS_NEIGHBOURS:
                cursor = sNodeHasNeighboursQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case CATEGORIES:
                cursor = db.query(
                        "categories",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case NODE_HAS_CATEGORY:
                cursor = sNodeHasCategoryQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // The cursor watches the exact request URI. Writes notify the base-table URI they were
        // given, so a cursor opened on a join path such as floor_has_nodes is not notified when
        // nodes changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the four base-table paths are writable; join codes fall through to the default
        // branch and throw.
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri return_uri;

        switch(sUriMatcher.match(uri)) {
            case NODES:
                long node_inserted_id = insertRow(uri, db, "nodes", values);
                // The returned URI comes from the contract helper fed with the new rowid from
                // insertRow, which has already thrown if the insert failed.
                return_uri = NavigationContract.NodesEntry.buildNodesUri(node_inserted_id);
                break;
            case FLOORS:
                long floor_inserted_id = insertRow(uri, db, "floors", values);
                return_uri = NavigationContract.FloorsEntry.buildFloorsUri(floor_inserted_id);
                break;
            case NEIGHBOURS:
                long neighbour_inserted_id = insertRow(uri, db, "neighbours", values);
                return_uri = NavigationContract.NeighboursEntry.buildNeighboursUri(neighbour_inserted_id);
                break;
            case CATEGORIES:
                long category_inserted_id = insertRow(uri, db, "categories", values);
                return_uri = NavigationContract.CategoriesEntry.buildCategoriesUri(category_inserted_id);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // Observers are notified on the request URI, not on return_uri, so cursors opened on the
        // table path are told to re-query.
        getContext().getContentResolver().notifyChange(uri, null);
        return return_uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int deleted_count;

        // Passing a null selection deletes every row in the table, and the count returned by
        // SQLiteDatabase.delete reflects that.
        switch(sUriMatcher.match(uri)) {
            case NODES:
                deleted_count = db.delete("nodes", selection, selectionArgs);
                break;
            case FLOORS:
                deleted_count = db.delete("floors", selection, selectionArgs);
                break;
            case NEIGHBOURS:
                deleted_count = db.delete("neighbours", selection, selectionArgs);
                break;
            case CATEGORIES:
                deleted_count = db.delete("categories", selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // Notification is sent even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted_count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int updated_count;

        switch(sUriMatcher.match(uri)) {
            case NODES:
                updated_count = db.update("nodes", values, selection, selectionArgs);
                break;
            case FLOORS:
                updated_count = db.update("floors", values, selection, selectionArgs);
                break;
            case NEIGHBOURS:
                updated_count = db.update("neighbours", values, selection, selectionArgs);
                break;
            case CATEGORIES:
                updated_count = db.update("categories", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }

        // As with delete, observers are notified even when no row matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return updated_count;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, which this check turns into an SQLException
     * naming the request URI. A rowid of 0 also fails the check.
     */
    private long insertRow(Uri uri, SQLiteDatabase db, String tableName, ContentValues contentValues){
        long inserted_id = db.insert(tableName, null, contentValues);
        if (inserted_id <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return inserted_id;
    }
}
