package com.minobex.mitt.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles all the actions with the school database.
 */
public class SchoolDatabase extends SQLiteOpenHelper {
	
	/**
	 * Creates a new object of the class.
	 * @param context the current application context.
	 */
	public SchoolDatabase(Context context) {
		// The database file is named "mitt_schema" at version 1. Raising the version number makes
		// SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "mitt_schema", 	// The name of the database.
				null, 			// The result cursor-factory to use (null if default).
				1);		// The database version.
	}
	
	/**
	 * Updates a saved school.
	 * @param newName the new school name or id.
	 * @param oldName the old school name or id.
	 * @param switchType If the method should update the name (1) or the id (2)
	 * @return the number of values that was updated.
	 */
	public int updateSchool(String newName, String oldName, int switchType) {
		// This stays 0 when switchType is neither 1 nor 2, so nothing is written and the caller
		// sees zero rows changed.
		int result = 0;
		
		// Get the database and the content values.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        
		// switchType chooses the column that is both matched and overwritten. oldName must equal
		// the stored value exactly, and every matching row is changed.
		switch(switchType){
		
		case 1:	// Update school name.
			// Put the new name and handle the statement.
			args.put("school_name", newName);
			// No column is unique, so if two rows share the old name, both are renamed and the
			// result is 2.
			result = db.update("schoolst", args, "school_name = ?", new String[]{oldName});
			break;
			
		case 2:	// Update school id.
			// Put the new id and handle the statement.
			args.put("school_id", newName);
			// The id is matched as TEXT, so "07" and "7" count as different ids.
			result = db.update("schoolst", args, "school_id = ?", new String[]{oldName});
			break;
		
		}
		
		// close the database and return the result.
		db.close();
		return result;
		
	}
	
	/**
	 * Gets the saved school names.
	 * @return the saved school names as a list of strings.
	 */
	public List getSchoolNames(){
		
		List schoolNames = new ArrayList();
		
		// Get the database and the query to execute.
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows are sorted by name, ignoring case. getSchoolIds runs the same query with the same
		// order, so index i in both lists refers to the same row as long as nothing is written
		// between the two calls.
		Cursor cursor = db.query("schoolst", new String[] {"school_name", "school_id"}, null, null, null, 
								null, "school_name COLLATE NOCASE");
		
		// If the result is not empty.
		if(cursor.moveToFirst()){
			do{
				// Add the school name to the list.
				schoolNames.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		
		// close the cursor and the database. 
		cursor.close();
		db.close();
			
		// return the list of names.	  
		return schoolNames;
		
	}
	
	/**
	 * Gets the school name of the corresponding school id.
	 * @param id the id of the school.
	 * @return the name of the school.
	 */
	public String getSchoolName(String id){
		
		// Declare the string.
		String result = "";
		
		// Get the database and the query to execute.
		SQLiteDatabase db = this.getReadableDatabase();
		// If several rows share the id, only the first returned row is used. With no match the
		// result stays "".
		Cursor cursor = db.query("schoolst", new String[] {"school_name"}, "school_id = ?", 
								new String[]{id}, null, null, null);
		
		// If the result is not empty.
		if(cursor.moveToFirst()){
			result = cursor.getString(0);
		}
		
		// close the cursor and the database. 
		cursor.close();
		db.close();
		
		if(result.equals(null) || result.equals("")){
			result = "";
		}
		
		// return the name.
		return result;
		
	}
	
	/**
	 * Gets the saved school ids.
	 * @return the saved school ids as a list of strings.
	 */
	public List getSchoolIds(){
		
		List schoolIds = new ArrayList();
		
		// Get the database and the query to execute.
		SQLiteDatabase db = this.getReadableDatabase();
		// This must keep the same columns and ORDER BY as getSchoolNames, because callers pair
		// names and ids by position.
		Cursor cursor = db.query("schoolst", new String[] {"school_name", "school_id"}, null, null, null, 
								null, "school_name COLLATE NOCASE");
		
		// If the result is not empty.
		if(cursor.moveToFirst()){
			do{
				// Add the school id to the list.
				schoolIds.add(cursor.getString(1));
			}while(cursor.moveToNext());
		}
		
		// close the cursor and the database. 
		cursor.close();
		db.close();
			
		// return the list of ids.	  
		return schoolIds;
		
	}

	/**
	 * Saves the specified school name and id.
	 * @param name the name to save.
	 * @param id the id to save.
	 */
	public void insertSchool(String name, String id) {
		
		// Get the database and the values to handle.
		SQLiteDatabase db = this.getWritableDatabase();
    	// Nothing checks for duplicates, so inserting an existing name or id adds a second row.
    	ContentValues cv = new ContentValues();
    	
    	// Adds the values to the content values.
    	cv.put("school_name", name);
    	cv.put("school_id", id);
    	
    	// Insert the values in the database, and close the database.
    	db.insert("schoolst", null, cv);
    	db.close();
    	
	}

	/**
	 * Deletes all the specified school names and their ids.
	 * @param names the school names to delete.
	 */
	public void deleteSchools(String[] names) {
		
		// Get the database.
		SQLiteDatabase db = this.getWritableDatabase();
		
		// For each specified name.
		for(int i = 0; i < names.length; i++){
			
			// Delete the specific name.
			db.delete("schoolst", "school_name = ?", new String[]{names[i]});
		}
		
    	// Each delete above commits on its own. Every row with one of the exact names is removed,
    	// and names with no match are ignored.
    	db.close();
    	
	}

	/**
	 * Saves the specified school names and ids in one transaction.
	 * @param names the names to save.
	 * @param ids the ids to save.
	 */
	public void insertSchools(String[] names, String[] ids) {
		
		// Get the database and the values to handle.
		SQLiteDatabase db = this.getWritableDatabase();
    	// One ContentValues object is reused. Both keys are overwritten on every pass, so no value
    	// carries over into the next row.
    	ContentValues cv = new ContentValues();
    	// All inserts share one transaction. ids must have at least names.length entries, because
    	// ids[i] is read for every name.
    	db.beginTransaction();
    	
    	// For each specified name.
    	for(int i = 0; i < names.length; i++){
    		// Adds the values to the content values.
    		cv.put("school_name", names[i]);
    		cv.put("school_id", ids[i]);
    	
    		// Insert the values in the database.
    		db.insert("schoolst", null, cv);
    	}
    	
    	// Without this mark, endTransaction rolls back every insert in the loop.
    	db.setTransactionSuccessful();
    	db.endTransaction();
    	db.close();
    	
	}

	/**
	 * Deletes the specified school name and its id.
	 * @param name the school name to delete.
	 */
	public void deleteSchool(String name) {
		
		// Get the database.
		SQLiteDatabase db = this.getWritableDatabase();

		// Delete the specific name.
		db.delete("schoolst", "school_name = ?", new String[]{name});
			
    	db.close();
    	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Neither school_name nor school_id has a UNIQUE constraint, so duplicates are possible
		// and every lookup by name or id can match several rows.
		db.execSQL("CREATE TABLE schoolst (_id INTEGER PRIMARY KEY AUTOINCREMENT, school_name TEXT, school_id TEXT);");
		// teacherst uses _iid as its key column, not _id.
		db.execSQL("CREATE TABLE teacherst (_iid INTEGER PRIMARY KEY AUTOINCREMENT, teacher_name TEXT, teacher_id TEXT);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS schoolst");
		db.execSQL("DROP TABLE IF EXISTS teacherst");
		onCreate(db);
		
	}

}
