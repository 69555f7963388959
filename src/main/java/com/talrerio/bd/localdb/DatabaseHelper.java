/*
 * Defines the local SQLite database with two text-only tables, one for saved person groups and one
 * for an SMS log. It also provides the open and close calls that Group_Database wraps around every
 * operation.
 */
package com.talrerio.bd.localdb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 2;
	Context context;
	public static final String DATABASE_NAME = "PersonDatabase";
	public static final String TABLE_GROUP_DETAILS = "table_product_details";
	public static final String TABLE_SMS_LOG = "table_sms_log";
	public static final String GROUP_TITLE = "group_title";
	/**
	 * Resolves to the same column string as TIME_STRAMP, so both constants address the one
	 * time_stramp column.
	 */
	public static final String SEND_TIME_STRAMP = "time_stramp";
	public static final String PERSON_JSON = "person_json";
	public static final String TIME_STRAMP = "time_stramp";

	public static final String RECIPIENT_JSON = "recipient_Json";
	public static final String MESSAGE = "message";
	public static final String STATUS = "status";



	/**
	 * The columns have no primary key; Group_Database uses the timestamp text as the row
	 * identifier.
	 */
	public static final String CREATE_TABLE_GROUP_DETAILS_DETAILS_QUERY = "create table if not exists "
			+ TABLE_GROUP_DETAILS +"(" +GROUP_TITLE + " text, " +PERSON_JSON+ " text, "+ TIME_STRAMP+" text);";
	public static final String CREATE_TABLE_SMS_LOG_QUERY = "create table if not exists "
			+ TABLE_SMS_LOG +"(" +RECIPIENT_JSON + " text, " +MESSAGE+ " text, "+ STATUS+" text, "+ TIME_STRAMP+" text);";
	
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		}

    /**
     * Closes any cached connection before reopening it writable, so each caller starts from a
     * fresh connection.
     */
    public void open() throws SQLException {
    	close();
    	getWritableDatabase();
    }

    /**
     * getReadableDatabase returns the helper's cached connection when one is open, so closing it
     * here ends the connection opened by open().
     */
    public void closeDB() {
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_GROUP_DETAILS_DETAILS_QUERY);
			db.execSQL(CREATE_TABLE_SMS_LOG_QUERY);


		}

	/**
	 * Reruns onCreate on any version change. Because both statements use "if not exists", existing
	 * tables and their rows are kept and only missing tables are created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		onCreate(db);
	}

}
