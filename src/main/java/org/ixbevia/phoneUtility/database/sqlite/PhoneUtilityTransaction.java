/*
 * Groups transactions opened on one or more SQLite databases so they commit and end together.
 * Callers open each database once per tag with startTransactionForDb and fetch it with
 * getDbForTag, then call markSuccessful and then finish. A batch instance ignores both of those
 * calls unless the caller passes true, so nested non-batch code cannot end the outer batch early.
 */
package org.ixbevia.phoneUtility.database.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneUtilityTransaction {
	private final boolean batch;
	private List<SQLiteDatabase> databases;
	private Map<String, SQLiteDatabase> databaseTagMap;
	
	public PhoneUtilityTransaction(boolean batch){
		this.batch = batch; 
		this.databases = new ArrayList<SQLiteDatabase>();
		this.databaseTagMap = new HashMap<String, SQLiteDatabase>();
	}
	
	public boolean isBatch(){
		return batch;
	}
	
	/**
	 * A tag already registered is skipped, so the database is not begun a second time under that
	 * tag.
	 */
	public void startTransactionForDb(SQLiteDatabase db, String tag, SQLiteTransactionListener sqliteTransactionListener){
		if(!this.hasDbInTransaction(tag)){
			this.databases.add(db);
			this.databaseTagMap.put(tag, db);
			if(sqliteTransactionListener != null){
				db.beginTransactionWithListener(sqliteTransactionListener);
			}else{
				db.beginTransaction();
			}			
		}
	}
	
	public boolean hasDbInTransaction(String tag){
		return this.databaseTagMap.containsKey(tag);
	}
	
	public SQLiteDatabase getDbForTag(String tag){
		return this.databaseTagMap.get(tag);
	}

	public void markSuccessful(boolean callerIsBatch) {
		// A batch transaction is only completed by a batch caller.
		if(batch && !callerIsBatch){
			return;
		}
		for(SQLiteDatabase db: databases){
			db.setTransactionSuccessful();
		}
	}
	
	/**
	 * Ending without a prior markSuccessful rolls each database back; clearing the list and map
	 * afterwards lets the same instance start new transactions.
	 */
	public void finish(boolean callerIsBatch){
		if(batch && !callerIsBatch){
			return;
		}
		for(SQLiteDatabase db: databases){
			db.endTransaction();
		}
		this.databases.clear();
		this.databaseTagMap.clear();
	}
}
