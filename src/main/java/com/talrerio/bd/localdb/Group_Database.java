/*
 * Stores and reads person groups and SMS log entries in the local SQLite tables that
 * DatabaseHelper defines. Each operation opens the helper, runs one statement, reports its outcome
 * through a callback interface and closes the database again. The work therefore runs
 * synchronously on the calling thread despite the callback style. Groups have no id column, so
 * their creation timestamp text is the key that updateGroup and deleteGroup match on.
 */
package com.talrerio.bd.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrerio.bd.PersonGroup;
import com.talrerio.bd.SmsLog;

import java.util.ArrayList;

public class Group_Database {
	
	DatabaseHelper databaseHelper;
	Context context;

 	/**
 	 * insertedRow1 holds the result of the most recent insert from either add method.
 	 */
 	long insertedRow1,insertedRow2;
 	
 	public Group_Database(Context context) {
		this.context=context;
		this.databaseHelper = new DatabaseHelper(context);
 		
	}

	

	/**
	 * SQLiteDatabase.insert returns the new row id, which starts at 1, or -1 on failure, so a
	 * value above 0 means the row was saved. The outcome reaches the caller only through the
	 * callback; the returned long is always 0.
	 */
	public long addGroupInLocalDatabase(PersonGroup personGroup, ProductSavedInLocalDB productSavedInLocalDB){

		databaseHelper.open();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.GROUP_TITLE, personGroup.getGroupName());
		cv.put(DatabaseHelper.PERSON_JSON, personGroup.getGroupJson());
		cv.put(DatabaseHelper.TIME_STRAMP, personGroup.getGroupCreatedTimestramp());
		insertedRow1 = db.insert(DatabaseHelper.TABLE_GROUP_DETAILS, null, cv);

		if (insertedRow1 > 0) {
			productSavedInLocalDB.isSaved(true);
		} else {
			productSavedInLocalDB.isSaved(false);
		}
		databaseHelper.closeDB();
		return 0;
	}

	/**
	 * Same flow as addGroupInLocalDatabase, for the SMS log table. Recipients, message, status and
	 * timestamp are all stored as text.
	 */
	public long addSmsLogLocalDatabase(SmsLog smsLog, ProductSavedInLocalDB productSavedInLocalDB){

		databaseHelper.open();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.RECIPIENT_JSON, smsLog.getRecipients());
		cv.put(DatabaseHelper.MESSAGE, smsLog.getMessage());
		cv.put(DatabaseHelper.STATUS, smsLog.getStatus());
		cv.put(DatabaseHelper.TIME_STRAMP, smsLog.getTimestramp());
		insertedRow1 = db.insert(DatabaseHelper.TABLE_SMS_LOG, null, cv);

		if (insertedRow1 > 0) {
			productSavedInLocalDB.isSaved(true);
		} else {
			productSavedInLocalDB.isSaved(false);
		}
		databaseHelper.closeDB();
		return 0;
	}


	/**
	 * Replaces only person_json in every group row whose time_stramp equals the argument; the
	 * title and timestamp stay unchanged. The callback receives true whatever the number of rows
	 * matched, so an unknown timestamp also reports true. DeleteComplete is reused here as the
	 * completion callback.
	 */
	public void updateGroup(String timestramp, String groupJson, DeleteComplete deleteComplete) {
		databaseHelper.open();
		SQLiteDatabase	sqLiteDatabase = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.PERSON_JSON,groupJson);
		String[] where_args = new String[1];
		String where_statement = DatabaseHelper.TIME_STRAMP + " =? ";
		where_args[0] = timestramp;
		sqLiteDatabase.update(DatabaseHelper.TABLE_GROUP_DETAILS, cv, where_statement,
				where_args);
		deleteComplete.isDeletedComplete(true);
		databaseHelper.closeDB();

	}

	/**
	 * Removes every group row with the given timestamp, so two groups created with the same
	 * timestamp text are deleted together. As with updateGroup, the callback is told true
	 * regardless of the number of rows removed.
	 */
	public void deleteGroup(String timestramp, DeleteComplete deleteComplete) {
		databaseHelper.open();
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		String where_statement = DatabaseHelper.TIME_STRAMP + " =? ";

		String[] where_args = new String[1];
		where_args[0] = timestramp;
		sqLiteDatabase.delete(DatabaseHelper.TABLE_GROUP_DETAILS, where_statement,
				where_args);
		deleteComplete.isDeletedComplete(true);
		databaseHelper.closeDB();

	}


	/**
	 * Reads every group row into a new list and returns that list. The callback receives the same
	 * list once all rows are read, and an empty table yields an empty list through the else
	 * branches.
	 */
	public ArrayList<PersonGroup> retriveAllGroups(RetriveProductComplete retriveProductComplete) {
		PersonGroup personGroup;
		ArrayList<PersonGroup> personGroups = new ArrayList<>();
		databaseHelper.open();
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor= sqLiteDatabase.rawQuery("Select * from "+DatabaseHelper.TABLE_GROUP_DETAILS, null);

		if (cursor != null && cursor.getCount() >0) {
			if(cursor.moveToFirst()){
				do {
					String groupTitleDB = cursor.getString(cursor.getColumnIndex(DatabaseHelper.GROUP_TITLE));
					String personJsonDB = cursor.getString(cursor.getColumnIndex(DatabaseHelper.PERSON_JSON));
					String timeStramp = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TIME_STRAMP));
					personGroup = new PersonGroup();
					personGroup.setGroupName(groupTitleDB);
					personGroup.setGroupJson(personJsonDB);
					personGroup.setGroupCreatedTimestramp(timeStramp);

					personGroups.add(personGroup);
					// When the last row is reached, the database and cursor are closed before the
					// callback fires, so the callback sees the complete list. For three rows, it
					// fires once, on the third.
					if (cursor.isLast()) {
						databaseHelper.closeDB();
						cursor.close();
						retriveProductComplete.isRetrivedComplete(personGroups);
					}
				} while (cursor.moveToNext());

			}else{
				databaseHelper.closeDB();
				cursor.close();
				retriveProductComplete.isRetrivedComplete(personGroups);
			}



		} else {
			databaseHelper.closeDB();
			if (cursor != null) {
				cursor.close();
			}

			retriveProductComplete.isRetrivedComplete(personGroups);
		}

		return personGroups;
	}


	/**
	 * Same flow as retriveAllGroups, for the SMS log table. Each row is rebuilt through the
	 * four-argument SmsLog constructor in column order: recipients, message, status, timestamp.
	 */
	public ArrayList<SmsLog> retriveAllSmsLog(RetriveSmsLogComplete retriveSmsLogComplete) {
		SmsLog smsLog;
		ArrayList<SmsLog> smsLogs = new ArrayList<>();
		databaseHelper.open();
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor= sqLiteDatabase.rawQuery("Select * from "+DatabaseHelper.TABLE_SMS_LOG, null);

		if (cursor != null && cursor.getCount() >0) {
			if(cursor.moveToFirst()){
				do {
					String smsJson = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RECIPIENT_JSON));
					String message = cursor.getString(cursor.getColumnIndex(DatabaseHelper.MESSAGE));
					String status = cursor.getString(cursor.getColumnIndex(DatabaseHelper.STATUS));
					String timeStramp = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TIME_STRAMP));
					smsLog = new SmsLog(smsJson, message, status, timeStramp);

					smsLogs.add(smsLog);
					if (cursor.isLast()) {
						databaseHelper.closeDB();
						cursor.close();
						retriveSmsLogComplete.isRetrivedComplete(smsLogs);
					}
				} while (cursor.moveToNext());

			}else{
				databaseHelper.closeDB();
				cursor.close();
				retriveSmsLogComplete.isRetrivedComplete(smsLogs);
			}



		} else {
			databaseHelper.closeDB();
			if (cursor != null) {
				cursor.close();
			}

			retriveSmsLogComplete.isRetrivedComplete(smsLogs);
		}

		return smsLogs;
	}



	/**
	 * DeleteComplete serves both updateGroup and deleteGroup.
	 */
	public interface DeleteComplete{
		void isDeletedComplete(boolean value);
	}
	public interface AddedComplete{
		void isAddedComplete(boolean value);
	}

	public interface CheckingComplete{
		void hasProduct(boolean value);
	}
	public interface RetriveProductComplete{
		void isRetrivedComplete(ArrayList<PersonGroup> allProduct);
	}

	public interface RetriveSmsLogComplete{
		void isRetrivedComplete(ArrayList<SmsLog> allSmsLog);
	}

	public interface RetriveTextComplete{
		void isRetrivedComplete(ArrayList<String> allProduct);
	}

	public interface HomePageRetriveComplete{
		void homePageRetriveComplete(String imageUri,String productId,boolean homePageProd);
	}
	/**
	 * Receives the result of the insert from either add method: true when a row id above 0 came
	 * back.
	 */
	public interface ProductSavedInLocalDB {
		void isSaved(boolean value);
	}
	public interface ProductSavedInLocalDB2 {
		void isSaved2(boolean value);
	}
}
