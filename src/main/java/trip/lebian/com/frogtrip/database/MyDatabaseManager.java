/*
 * Wraps an already opened database to store and read GPS nodes in the nodes table. insert appends
 * a node unless its position equals the last node it inserted, getLastNode reads the newest row,
 * and getNodes returns an evenly thinned sample of all rows. nodeSize is a running count that
 * clearNodes resets and getNodes overwrites.
 */
package trip.lebian.com.frogtrip.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MyDatabaseManager {

    private static final String TABLE_NAME = "nodes";
    private SQLiteDatabase db = null;

    /**
     * Target cap on how many rows getNodes returns.
     */
    private static final int MAX_NODE_SIZE = 1000;
    private int nodeSize = 0;

    /**
     * Position of the last inserted node. Both start at zero, so a first node at exactly 0,0 is
     * skipped too.
     */
    private double lastLat = 0;
    private double lastLon = 0;

    public MyDatabaseManager(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Synchronized so that comparing against the last position, updating it and inserting happen
     * together across threads. nodeSize counts every call, including positions that are skipped.
     */
    public synchronized void insert(NodeGPS node) {
        nodeSize++;
        if (lastLat != node.getmLatitude() || lastLon != node.getmLongitude()) {
            Object[] params = {node.getmLatitude(), node.getmLongitude(),
                    node.getTimeStamp(), node.getDistance(),
                    node.getMaxSpeed(), node.getDirection()};
            lastLat = node.getmLatitude();
            lastLon = node.getmLongitude();
            db.execSQL("INSERT INTO " + TABLE_NAME + " (mLatitude,mLongitude,"
                    + "timePassed,distance,maxSpeed,direction)" + " VALUES(?,?,?,?,?,?)", params);
        }
    }

    public void deleteNodeById(int id) {
        Object[] params = {id};
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE nodeNumber=?", params);
    }

    /**
     * Only the counter is reset, not the last position, so a following insert at the same
     * coordinates is still skipped.
     */
    public void clearNodes() {
        nodeSize = 0;
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE 1=1");
    }

    /**
     * 从数据库获取最后保存的节点
     *
     * @return 若查询的数据库为空则返回null，否则返回节点
     */
    public NodeGPS getLastNode() {
        NodeGPS node = null;
        Cursor databaseCursor = db.rawQuery("select * from " + TABLE_NAME
                + " where " + "nodeNumber" + " = (select max(" + "nodeNumber"
                + ") from " + TABLE_NAME + ")", null);
        // Cursor indexes 0 to 6 rely on the column order of the CREATE TABLE in DatabaseHelper. An
        // empty table leaves node null.
        if (databaseCursor.getCount() > 0) {
            databaseCursor.moveToFirst();
            node = new NodeGPS();
            node.setNodeNumber(databaseCursor.getInt(0));
            node.setmLatitude(databaseCursor.getFloat(1));
            node.setmLongitude(databaseCursor.getFloat(2));
            node.setTimeStamp(databaseCursor.getLong(3));
            node.setDistance(databaseCursor.getFloat(4));
            node.setMaxSpeed(databaseCursor.getFloat(5));
            node.setDirection(databaseCursor.getInt(6));
        }
        databaseCursor.close();
        return node;
    }

    /**
     * 根据数据库表按间隔抽取不超过MAX_NODE_SIZE个节点的数组
     * @return ArrayList<NodeGPS>
     */
    public ArrayList<NodeGPS> getNodes() {
        ArrayList<NodeGPS> nodes = new ArrayList<NodeGPS>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // The rows read are spaced n+1 apart: the inner loop skips n rows, one row is read, then
        // moveToNext steps once more. With 2500 rows n is 2, so rows 2, 5, 8 and so on are taken.
        // Under 1000 rows n is 0 and every row is read.
        int n = cursor.getCount()/MAX_NODE_SIZE;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            for (int i = 0; i < n; i++) {
                // Near the end, skipping stops at the last row, so the last row is read before the
                // loop exits.
                if (!cursor.isLast()) cursor.moveToNext();
            }
            NodeGPS node = new NodeGPS();
            node.setNodeNumber(cursor.getInt(0));
            node.setmLatitude(cursor.getFloat(1));
            node.setmLongitude(cursor.getFloat(2));
            node.setTimeStamp(cursor.getLong(3));
            node.setDistance(cursor.getFloat(4));
            node.setMaxSpeed(cursor.getFloat(5));
            node.setDirection(cursor.getInt(6));
            nodes.add(node);
            cursor.moveToNext();
        }
        this.nodeSize = nodes.size();
        cursor.close();
        return nodes;
    }
}
