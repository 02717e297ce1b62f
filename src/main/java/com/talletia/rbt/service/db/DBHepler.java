/*
 * Keeps scene tones per phone number in one SQLite table, usertone, through a single shared helper
 * built from the application context. Each method stores the handle it opens in the shared field
 * db, and most wrap their work in a transaction that commits only if setTransactionSuccessful runs
 * before endTransaction. The status column marks a tone as pending upload ("0") or used ("1"):
 * inserts write "0", update writes "1", and updateAllToUploading sets every row back to 0 after
 * clearing scene settings through DBManager. The list insert brings the table in line with a given
 * tone list, adding new ids and deleting ones no longer present, then blanking the matching scene
 * slot. Query methods return rows as String arrays, and the count methods return the value of a
 * count(*) query.
 */
package com.talletia.rbt.service.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.util.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class DBHepler extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and then reused for every caller.
	 */
	private static DBHepler instance;
	private final String TAG = "==DBHelper==";
	public static String DATABASE_NAME = "userTone.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Overwritten by nearly every method with the handle it just opened, so it holds whichever
	 * handle was fetched last.
	 */
	SQLiteDatabase db = null;
	
	
	private DBHepler() {
		
		// SQLiteOpenHelper runs onCreate the first time the file is opened, and onUpgrade only
		// when DATABASE_VERSION is raised.
		super(RBTApp.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);

	}
	
	
	/**
	 * 单例模式
	 * @return
	 */
	public static DBHepler getInstance() {
		// Lazy creation; the first call needs RBTApp.getInstance() to already return the running
		// application.
		if (instance == null) {
			instance = new DBHepler();
		}
		return instance;
	}
	/** 创建数据库表 */

	
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Every column is text, so numeric-looking values such as price and status are stored
			// and compared as strings.
			String sceneToneTable = "create table if not exists usertone(sceneToneID text, sceneType text, sceneToneName text,"
					+ "scenePrice text,sceneToneValidDate text,sceneTonePreListenAd text,number text,status text)";
			// Because of "if not exists", running this again on an existing table changes nothing.
			db.execSQL(sceneToneTable);
			UtilLog.e(TAG, "insert-->" + "onCreate............");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			UtilLog.e("createTable:", e.getMessage());
		}finally {
			// If execSQL threw, setTransactionSuccessful was skipped and ending the transaction
			// rolls the work back.
			db.endTransaction();
		}
	}
	
	/**
	 * Left empty, so raising DATABASE_VERSION leaves the existing table and its rows as they are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入一个记录
	 * @param usertone
	 */
	public synchronized boolean insertOne(SceneToneInfo usertone,String number) {

		// Unlike the list insert, no isExit check is made here, so two calls with the same id and
		// number give two rows and isExit then returns 2.
		ContentValues values = new ContentValues();
		values.put("sceneToneID", usertone.getSceneToneID());
		values.put("sceneType", usertone.getSceneType());
		values.put("sceneToneName", usertone.getSceneToneName());
		values.put("scenePrice", usertone.getScenePrice());
		values.put("sceneToneValidDate", usertone.getSceneToneValidDate());
		values.put("sceneTonePreListenAd", usertone.getSceneTonePreListenAd());
		// New rows start as pending, which is what count and queryNeedUpload select on.
		values.put("status","0");
		values.put("number", number);

		db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			db.insert("usertone", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			UtilLog.e(TAG, "insert-->" + e.getMessage());
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}
	/**
	 * 插入一条测试记录
	 */
	public synchronized boolean inserttest( ) {

		try{
			// Writes one fixed sample row marked used ("1") for the number RBTApp currently holds.
			ContentValues values = new ContentValues();
			
			values.put("sceneToneID", "000031");
			values.put("sceneType", "1");
			values.put("sceneToneName", "小苹果");
			values.put("scenePrice","2");
			values.put("sceneToneValidDate","2014 12 21");
			values.put("sceneTonePreListenAd", "2014 12 21");
			values.put("status", "1");
			values.put("number", RBTApp.getInstance().number);

			
			db = this.getWritableDatabase();
			db.beginTransaction();
			
			db.insert("usertone", null, values);
			db.setTransactionSuccessful();
		}catch (Exception e) {
			UtilLog.e(TAG, "insert-->" + e.getMessage());
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Rebuilt on each list insert to hold that list's ids for the later difference check.
	 */
	private List<String> sceneToneIdS;
	/**
	 * 插入多个记录
	 * @param ustoneList
	 */
	public void insert( List<SceneToneInfo> ustoneList ,String number,DBManager dbm) {

		
		// No transaction wraps this method, so each insert and delete below is committed on its
		// own.
		db = this.getWritableDatabase();
		try {

			sceneToneIdS = new ArrayList<String>();
			ContentValues values = null;

			for (int i = 0; i < ustoneList.size(); i++) {
				
				sceneToneIdS.add(ustoneList.get(i).getSceneToneID());
				// Only ids not yet stored for this number are added. Example: stored {A, B}, list
				// {B, C}: C is inserted, then A is deleted and B is kept.
				if(isExit(ustoneList.get(i).getSceneToneID(), number) == 0){
					values = new ContentValues();
					values.put("sceneToneID", ustoneList.get(i).getSceneToneID());
					values.put("sceneType", ustoneList.get(i).getSceneType());
					values.put("sceneToneName", ustoneList.get(i).getSceneToneName());
					values.put("scenePrice", ustoneList.get(i).getScenePrice());
					values.put("sceneToneValidDate", ustoneList.get(i).getSceneToneValidDate());
					values.put("sceneTonePreListenAd", ustoneList.get(i).getSceneTonePreListenAd());
					values.put("status","0");
					values.put("number", number);
					
					db.insert("usertone", null, values);
				}
				
			}
			
			//		检测差异 ，将系统中删除的，删掉本机的tone
			ArrayList<String[]> mlisits=queryUpdateInfo(number);
			
			// Rows come from the given number only. Any of its stored tone ids missing from
			// ustoneList is removed.
			for(int i=0;i<mlisits.size();i++){
				// Each row from queryUpdateInfo is {sceneToneID, sceneType}.
				String id = mlisits.get(i)[0];
				String type = mlisits.get(i)[1];
				System.out.println("------id-----"+id + "--type--"+type+"----lisesize---"+mlisits.size());
				for(int j=0;j<sceneToneIdS.size();j++){
					System.out.println("------id-----"+sceneToneIdS.get(j));
				}
				// True branch runs for a stored id that SharedContent.isIn does not find in the
				// current list.
				if(!SharedContent.isIn(id, sceneToneIdS)){
					// Deletes the tone for this number only; other numbers keep theirs.
					db.delete("usertone", "sceneToneID=? and number=?", new String[]{String.valueOf(id), number});
					
					// 按情景类型清空对应的设置
					if("1".equals(type)){
						// Types "1" to "8" each map to a name/id column pair handled by DBManager;
						// the pair for the deleted tone's type is set to empty strings.
						values = new ContentValues();
			            values.put("car", "");
			            values.put("carid", "");
					}else 
					if("2".equals(type)){
						values = new ContentValues();
			            values.put("classes", "");
			            values.put("classesid", "");
					}else 
			        if("3".equals(type)){
			        	values = new ContentValues();
			            values.put("meeting", "");
			            values.put("meetingid", "");
			        }else 
			            if("4".equals(type)){
			            	values = new ContentValues();
				            values.put("mute", "");
				            values.put("muteid", "");
				        }else
			            
			            	if("5".equals(type)){
				            	values = new ContentValues();
					            values.put("missing", "");
					            values.put("missingid", "");
					        }else 
				            	if("6".equals(type)){
					            	values = new ContentValues();
						            values.put("foreigns", "");
						            values.put("foreignid", "");
						        }else 
				            		if("7".equals(type)){
						            	values = new ContentValues();
							            values.put("gloable", "");
							            values.put("gloableid", "");
							        }else 
						            	if("8".equals(type)){
							            	values = new ContentValues();
								            values.put("holiday", "");
								            values.put("holidayid", "");
								        }
					
				            
				            
					// The cleared pair is written for SharedContent.phoneNumber, not for the
					// number argument.
					dbm.UpdateBean(values, SharedContent.phoneNumber);
				}
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown; inserts and deletes done before the failure
			// remain.
			UtilLog.e(TAG, "insert-->" + e.getMessage());
		}
	}
	
	/**
	 * 数据删除
	 * @param validDate the tones' valid date (sceneToneValidDate), the table's only date
	 * @return
	 */
	public synchronized boolean delete(String validDate) {
		// Matches on date only, so rows for every number with that date are removed.
		String sql = "delete from usertone where sceneToneValidDate = ?";
		// getReadableDatabase normally hands back the same writable handle, which lets this delete
		// go through.
		db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			
			db.execSQL(sql, new Object[]{validDate});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			UtilLog.e(TAG, "query-->" + e.getMessage());
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * 更新一条数据库记录
	 * @param SceneToneID
	 * @param number
	 * @return
	 */
	public synchronized boolean update( String SceneToneID , String number) {

		// Marks one tone as used for one number; when nothing matches, no row changes and the
		// method still returns true.
		String sql = "update usertone set status = '1'   " +
				"where sceneToneID = ? and number = ?";
		db = this.getWritableDatabase();
		db.beginTransaction();
		try{
			// String.valueOf on a null String gives the text "null", so a null id or number
			// matches only rows holding that text.
			db.execSQL(sql, new String[]{String.valueOf(SceneToneID) , String.valueOf(number)});
			db.setTransactionSuccessful();
		}catch (Exception e) {
			UtilLog.e(TAG, "update-->" + e.getMessage());
			return false;
		}finally{
			db.endTransaction();
		}		
		return true;
		
	}
	
	/**
	 * 清空所有情景设置，并把所有记录置为待上传
	 * @param dbm
	 * @return
	 */
	public synchronized boolean updateAllToUploading(DBManager dbm) {
		// No number filter: every row in the table goes back to pending.
		String sql = "update usertone set status = 0";
		
		ContentValues values = new ContentValues();
		values.put("car", "");
		values.put("carid", "");
		  
			values.put("classes", "");
			values.put("classesid", "");
			  
		    	values.put("meeting", "");
		    	values.put("meetingid", "");
		    
		    	values.put("mute", "");
		    	values.put("muteid", "");
		    
		    	values.put("missing", "");
		    	values.put("missingid", "");
		    
		    	values.put("foreigns", "");
		    	values.put("foreignid", "");
		    
		    	values.put("gloable", "");
		    	values.put("gloableid", "");
		    
		    	values.put("holiday", "");
		    	values.put("holidayid", "");
		    // Scene settings are cleared first, so they stay cleared even if the status update
		    // below fails.
		    dbm.UpdateBean(values, SharedContent.phoneNumber);
		db = this.getReadableDatabase();
		try {
			// Runs outside a transaction and commits at once.
			db.execSQL(sql);
			UtilLog.e("======updateAllToUploading===========" , "true");
			
			return true;
		} catch (Exception e) {
			UtilLog.e(TAG, "updateAllToUploading-->" + e.getMessage());
		}
		return false;
	}
	/**
	 * 查询一个条数据
	 * @return
	 */
	public synchronized int count( String SceneToneID , String number) {

		int count = 0;
		Cursor cursor = null;
		// Counts only pending rows for this id and number.
		String sql = "select count(*) from usertone where status = '0' and sceneToneID = ? and  number= ?";
		db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			
			cursor = db.rawQuery(sql, new String[]{String.valueOf(SceneToneID), String.valueOf(number)});
			// count(*) always yields one row, so moveToLast lands on it; no match gives 0.
			if (cursor.moveToLast()) {
				count = (int) cursor.getLong(0);
			}
		} catch (Exception e) {
			UtilLog.e(TAG, "count-->" + e.getMessage());
		}finally{
			db.endTransaction();
			cursor.close();
		}
		return count;
	}
	/**
	 * 判断有没有
	 * @return
	 */
	public synchronized int isExit( String SceneToneID , String number) {

		int count = 0;
		Cursor cursor = null;
		// Ignores status; the list insert uses a result of 0 to decide whether to add a row.
		String sql = "select count(*) from usertone where  sceneToneID = ? and  number = ?";
		db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			
			cursor = db.rawQuery(sql, new String[]{String.valueOf(SceneToneID), String.valueOf(number)});
			if (cursor.moveToLast()) {
				count = (int) cursor.getLong(0);
			}
		} catch (Exception e) {
			UtilLog.e(TAG, "count-->" + e.getMessage());
		}finally{
			db.endTransaction();
			cursor.close();
		}
		return count;
	}
	
	
	/**
	 * 获得所有待上传的记录
	 * @return
	 */
	public synchronized ArrayList<String[]> queryNeedUpload() {

		// Returns null, not an empty list, when no row is pending.
		String sql = "select * from usertone where status = 0";
		db = this.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<String[]> lists = new ArrayList<String[]>(cursor.getCount());
				for(int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Positions 0 to 2 follow the create statement's column order: sceneToneID,
					// sceneType, sceneToneName.
					String[] temp = {
							cursor.getString(0),
							cursor.getString(1),
											cursor.getString(2)
					};

					lists.add(temp);
				}
				cursor.close();
				return lists;
			}
			
		} catch (Exception e) {
			UtilLog.e(TAG, "queryNeedUpload-->" + e.getMessage());
		}finally{
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	public boolean ifExists(String phoneNumber,String sceneToneID){
		// Counts the number's rows with a different tone id. Example: the number holds only A, so
		// ifExists(number, A) is true and ifExists(number, B) is false.
		String sql = "select count(sceneToneID) from usertone where number =? and sceneToneID <> ?";
		Cursor cur = null;
		try {
			db = this.getReadableDatabase();
			cur = db.rawQuery(sql, new String[]{String.valueOf(phoneNumber),String.valueOf(sceneToneID)});
			if(cur.moveToLast()){
				long count = cur.getLong(0);
				if(count >= 1){//已有其他记录，不可用
					return false;
				}
				
			}
		} catch (Exception e) {
			
			UtilLog.e("ifExists===============", e.getMessage());
			// A failed query does not report the tone as available.
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return true;
	}
	
	
	/**
	 * 获得数据库所有实体
	 * @return
	 */
	public synchronized ArrayList<String[]> query() {

		// Reads rows for all numbers and returns null when the table is empty.
		String sql = "select * from usertone";
		db = this.getReadableDatabase();
		db.beginTransaction();
		ArrayList<String[]> lists = null;
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				lists = new ArrayList<String[]>(cursor.getCount());
				for(int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String[] temp = {
							cursor.getString(0),
							cursor.getString(1),
							cursor.getString(2)
					};

					lists.add(temp);
				}
				cursor.close();
				// Nulling the cursor keeps the finally block from closing it again.
				cursor = null;
				UtilLog.e("=====query======" , String.valueOf(lists.size()));
				return lists;
			}
			
		} catch (Exception e) {
			UtilLog.e(TAG, "query-->" + e.getMessage());
		}finally{
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		return lists;
	}
	
	
	/**
	 * 获得所有记录的情景铃音ID和类型
	 * @return
	 */
	public synchronized ArrayList<String[]> queryUpdateInfo(String number) {

		String sql = "select * from usertone where number = ?";
		db = this.getReadableDatabase();
		db.beginTransaction();
		ArrayList<String[]> lists = null;
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery(sql, new String[]{number});
			if (cursor != null && cursor.getCount() > 0) {
				lists = new ArrayList<String[]>(cursor.getCount());
				for(int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Columns are found by name here, so this does not depend on column order.
					String[] temp = {
							cursor.getString(cursor.getColumnIndex("sceneToneID")),
							cursor.getString(cursor.getColumnIndex("sceneType"))
					};

					lists.add(temp);
				}
				cursor.close();
				return lists;
			}
			
		} catch (Exception e) {
			UtilLog.e(TAG, "query-->" + e.getMessage());
		}finally{
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when the number has no rows, so callers must check before iterating.
		return lists;
	}
	/**
	 * 查询已使用的记录数
	 * @return
	 */
	public synchronized int ifuse( String SceneToneID , String number) {

		int count = 0;
		Cursor cursor = null;
		// Counts rows marked used ("1") for this id and number.
		String sql = "select count(*) from usertone where status = '1'  and  sceneToneID =  ?    and   number = ? ";
		db = this.getReadableDatabase();
		try {
			
			cursor = db.rawQuery(sql, new String[]{String.valueOf(SceneToneID), String.valueOf(number)});
			if (cursor.moveToLast()) {
				count = (int) cursor.getLong(0);
			}
		} catch (Exception e) {
			UtilLog.e(TAG, "count-->" + e.getMessage());
		}finally{
			cursor.close();
		}
		return count;
	}
	
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		try {
			// Closes the helper's open database; the next get*Database call opens it again. Errors
			// are ignored.
			close();
		} catch (Exception e) {
			;
		}
	}
	
	
	/**
	 * 关闭指定的数据库
	 * 
	 * @param db
	 */
	public void close(SQLiteDatabase db) {
		try {
			// Closes only the given handle, and only if it is still open.
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			;
		}
	}
	
	public synchronized boolean deleteTalbe() {
		// Removes every row for all numbers but keeps the table itself.
		String sql = "delete from usertone";
			db = this.getReadableDatabase();
			db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			UtilLog.e(TAG, "query-->" + e.getMessage());
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}


}
