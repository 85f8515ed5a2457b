/*
 * Keeps one download record per game in an SQLite file named game.db under
 * AJGameDownManager.localPath, copies each downloaded size into SharedPreferences, and holds
 * in-memory "downloading" flags. The constructor creates the folder and the empty file, then
 * starts a background loop that drains a shared queue of game ids waiting to be deleted. Call
 * openDB before any query or update, and CreateDownLoadTable after that, because every other
 * database method uses aJAppleJuiceDatabase and the table directly. Rows are matched by GAMEID,
 * and SQLException is printed, not thrown. canContinued checks whether the DOWNSIZE column still
 * agrees with the SharedPreferences copy that updateDownSize writes.
 */
package com.welvaRen.downManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.tools.AJGlobalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AJGameFileManager {
	private static final int    DB_VERSION 	  				= 1;//数据库版本
	private static final String DB_NAME       				= "AppleJuice.db";//数据库名
	private static final String DB_DOWNLOAD_TABLE	      	= "DownLoadTable";//下载表名
	/**
	 * Handle opened on sdFile by openDB. It is null before openDB and after closeDB, so calls made
	 * then fail outside the SQLException catches.
	 */
	public  SQLiteDatabase		aJAppleJuiceDatabase 		= null; 
    /**
     * Created in openDB, but the database handle comes from openOrCreateDatabase, so the helper
     * acts only as the "is open" flag that closeDB tests.
     */
    private AJSQLLiteHelper 	sqliteHelper				= null;
    private Context				context						= null;
	private File 				path;
	private File 				sdFile;
	public  static byte 		downActivityTag				= -1; //下载的activity
	
	/**
	 * Static map shared by all instances and created lazily by getAppDownState or setAppDownState.
	 * A game with no entry counts as not downloading.
	 */
	public  static HashMap<Integer, Boolean> appDownStateMap = null; 
	
    /**
     * Synchronized queue of game ids. deleteLoadData adds to it, and the background loop started
     * in openDeleTask takes from the head.
     */
    public  static List<Integer>   				deleResList;
    /**
     * Static, so only the first manager built in a process starts the loop, and queued deletes run
     * through that manager's database handle.
     */
    private static Thread						deleteTask;
	/**
	 * onCreate and onUpgrade are empty because the table is created by CreateDownLoadTable.
	 */
	public class AJSQLLiteHelper extends SQLiteOpenHelper{

		public AJSQLLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	
	/**
	 * The database file is sdFile (game.db), not DB_NAME.
	 */
	public void openDB(){
		sqliteHelper        = new AJSQLLiteHelper(context,DB_NAME, null, DB_VERSION);
		aJAppleJuiceDatabase = SQLiteDatabase.openOrCreateDatabase(sdFile, null);
	}
	
	/**
	 * Both handles are closed and set to null together, so openDB can be called again later.
	 */
	public void closeDB(){
		if(sqliteHelper!=null){
			aJAppleJuiceDatabase.close();
			sqliteHelper.close();
			aJAppleJuiceDatabase = null;
			sqliteHelper = null;
		}
	}
	

	/**
	 * The Thread object is passed to the executor as a Runnable, so its run loop occupies an
	 * executor thread and never ends.
	 */
	private void openDeleTask(){
		if(deleResList==null)deleResList = Collections.synchronizedList(new ArrayList<Integer>());
		if(deleteTask==null){
			deleteTask = new Thread(){
				public void run(){
					while(true){
						// The id is removed only after deleteDataFromDB returns, and in this file
						// only this loop removes entries, so the head read by get(0) is still the
						// one removed.
						if(deleResList!=null&& deleResList.size()>0){
							deleteDataFromDB(deleResList.get(0));
							deleResList.remove(0);
						}
						try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
					}
				}
			};
			if(AJGlobalInfo.taskExecutor == null)AJGlobalInfo.taskExecutor = new AJTaskExecutor(context);
			AJGlobalInfo.taskExecutor.execute(deleteTask);
		}
	}
	
	/**
	 * The folder and empty file are created first so that openOrCreateDatabase in openDB opens an
	 * existing path.
	 */
	public AJGameFileManager(Context _context){
		context = _context;
		path	= new File(AJGameDownManager.localPath);
		sdFile  = new File(AJGameDownManager.localPath + "/" + "game.db");
		if(!path.exists())path.mkdirs();
		if(!sdFile.exists()){
			try {
				sdFile.createNewFile();
			} catch (Exception e) {e.printStackTrace();}
		}
		
		openDeleTask();
	}
	


	/**创建一个游戏的下载列表 */
	public void CreateDownLoadTable(){
		// GAMEID is not unique. Saving the same game twice makes two rows: updates and deletes
		// then change both, while getters return the first row's value.
		String stuTableCreate = "CREATE TABLE IF NOT EXISTS "+ DB_DOWNLOAD_TABLE +" (ID INTEGER PRIMARY KEY, "
				+ "GAMEID INTEGER,"					//游戏ID
				+ "APKNAME STRING,"					//文件路径
				+ "GAMENAME STRING,"				//游戏名字
				+ "FILESIZE INTEGER,"				//总文件Size
				+ "DOWNSIZE INTEGER,"				//已下载size
				+ "STATE INTEGER,"					//下载状态
				+ "URL STRING,"					    //下载URL
				+ "PACKAGENAME STRING ,"			//包名
				+ "VERSION STRING);";			//版本信息
		try {
			aJAppleJuiceDatabase.execSQL(stuTableCreate);
			// 进程刚打开数据库时没有任务在下载,上次遗留的下载中状态改为暂停
			aJAppleJuiceDatabase.execSQL("update "+ DB_DOWNLOAD_TABLE + " set STATE=? where STATE=?", new Object[]{0, 1});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	  
	/**向表中插入数据 */
	public void saveDownLoadData(int gameId,String apkName,String gameName,int fileSize,int downSize,int state,String url,String packageName,String version){
	     // Values bind to the nine placeholders in column order. Each call inserts a new row and
	     // never replaces an existing one.
	     String sqlstr =   "insert into " + DB_DOWNLOAD_TABLE + "(GAMEID"+",APKNAME"+",GAMENAME"+",FILESIZE"+",DOWNSIZE"+
	    		 ",STATE"+",URL"+",PACKAGENAME"+",VERSION"+") values (?,?,?,?,?,?,?,?,?);";
	     
	    try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{gameId,apkName,gameName,fileSize,downSize,state,url,packageName,version});
		} catch (SQLException e) {
			e.printStackTrace();
		}  
	}
	
	/**更新数据库指定游戏一切信息 */
	public void updateGameStateAll(int gameId,String apkName,String gameName,int fileLenth,int downLenth,int state,String url,String packageName,String version){
		// gameId comes last in the argument array to match the WHERE placeholder. If no row has
		// that GAMEID, nothing changes and nothing is inserted.
		String sqlstr = "update "+ DB_DOWNLOAD_TABLE + " set APKNAME=?,GAMENAME=?,FILESIZE=?,DOWNSIZE=?,STATE =?,URL=?,PACKAGENAME=?,VERSION=?where GAMEID=?"; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{apkName,gameName,fileLenth,downLenth,state,url,packageName,version,gameId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**更新数据库中的已下载size */
	public void updateDownSize(int gameId,int size){
		String sqlstr = "update "+ DB_DOWNLOAD_TABLE + " set DOWNSIZE=? where GAMEID=?"; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{size,gameId});
			// The preference is written only after the SQL succeeds. If execSQL throws, the two
			// copies can differ, and canContinued then returns false.
			saveLocalGameDownSize(gameId, size);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**更新数据库中的文件size */
	public void updateFileSize(int gameId,int size){
		String sqlstr = "update "+ DB_DOWNLOAD_TABLE + " set FILESIZE=? where GAMEID=?"; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{size,gameId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**更新数据库中的版本信息 */
	public void updateDownVersion(int gameId,String version){
		String sqlstr = "update "+ DB_DOWNLOAD_TABLE + " set VERSION=? where GAMEID=?"; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{version,gameId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**更新数据库中的下载状态 */
	public void updateGameState(int gameId,int state){
		String sqlstr = "update "+ DB_DOWNLOAD_TABLE + " set STATE=? where GAMEID=?"; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr,new Object[]{state,gameId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**查询指定应用的文件size */
	public int getFileSize(int gameId){
		// Returns -1 when no row matches. Column index 1 is read because column 0 of the
		// projection is GAMEID.
		int resultState = -1;
		Cursor cursor = null;
		String[]col = {"GAMEID","FILESIZE"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getInt(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**查询指定游戏的当前状态 */
	public int getGameState(int gameId){
		// Returns -1 for a game with no row, which is never a stored STATE value here.
		// CreateDownLoadTable resets 1 to 0 on open.
		int resultState = -1;
		Cursor cursor = null;
		String[]col = {"GAMEID","STATE"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getInt(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**查询指定游戏的APk名字 */
	public String getGameApkName(int gameId){
		// Returns null when the game has no row.
		String resultState = null;
		Cursor cursor = null;
		String[]col = {"GAMEID","APKNAME"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getString(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**查询指定游戏的版本信息 */
	public String getGameVersion(int gameId){
		String resultState = null;
		Cursor cursor = null;
		String[]col = {"GAMEID","VERSION"};
	    String strValue = "GAMEID" + "=" + gameId;
	    
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getString(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**查询指定游戏的包名*/
	public String getGamePackageName(int gameId){
		String resultState = null;
		Cursor cursor = null;
		String[]col = {"GAMEID","PACKAGENAME"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getString(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**查询指定游戏的名字*/
	public String getGameName(int gameId){
		String resultState = null;
		Cursor cursor = null;
		String[]col = {"GAMEID","GAMENAME"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getString(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**获取指定集合*/
	public ArrayList<String> getGameStringSet(String column){
		// Returns null if the query throws, or an empty list if the table has no rows. The column
		// name goes into the query exactly as given.
		ArrayList<String>	resultSet 	= null;
		Cursor 				cursor 		= null;
		String[]col = {column};
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,null,null,null,null,null);
				resultSet = new ArrayList<String>();
				
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
	                 do{  
	                	resultSet.add(cursor.getString(0));
	                 }while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(cursor != null) cursor.close();
			return resultSet;
	}
	/**获取指定集合*/
	public ArrayList<Integer> getGameIntSet(String column){
		// Same contract as getGameStringSet, but values are read with getInt.
		ArrayList<Integer>	resultSet   = null;
		Cursor 				cursor 		= null;
		String[]			col = {column};
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,null,null,null,null,null);
			resultSet = new ArrayList<Integer>();
			if(cursor.getCount() > 0){  
				cursor.moveToFirst();
				do{
					resultSet.add(cursor.getInt(0));
				}while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(cursor != null) cursor.close();
		return resultSet;
	}
		
	
	/**查询数据中的应用数量。 */
	public int getDataBaseCount(){
		// Counts every row, duplicates included. Returns -1 only if the query throws.
		int resultState = -1;
		Cursor cursor = null;
		String[]col = {"GAMENAME"};
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,null,null,null,null,null);
				resultState = cursor.getCount();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	
	/**查询指定游戏的下载size */
	public int getDownSize(int gameId){
		// Returns 0, not -1, for a missing row. With no saved preference (-1), canContinued
		// therefore compares -1 with 0 and returns false.
		int resultState = 0;
		Cursor cursor = null;
		String[]col = {"GAMEID","DOWNSIZE"};
	    String strValue = "GAMEID" + "=" + gameId;
			try {
				cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE,col,strValue,null,null,null,null);
				
				if(cursor.getCount() > 0){  
					cursor.moveToFirst();  
					resultState = cursor.getInt(1);   
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(cursor != null) cursor.close();
			return resultState;
	}
	
	/**删除一个指定的游戏 */
	public void deleteDataFromDB(int GameId){
		// Removes every row carrying this GAMEID. The background loop calls it for queued ids.
		String sqlstr = "delete from "+ DB_DOWNLOAD_TABLE + " WHERE GAMEID="+GameId; 
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**加入待删除数据 */
	public void deleteLoadData(int gameId){
		// Deletion is deferred. The loop polls every 200 ms, so a read made right after this call
		// can still see the row.
		if(deleResList!=null) deleResList.add(gameId);
	}
	
	
	/**保存本地文件下载状态*/
	public void saveLocalGameDownSize(int appID,int size){
	    // Key is the decimal game id, so game 5 is stored under "5". commit writes synchronously
	    // before returning.
	    SharedPreferences share = context.getSharedPreferences(AJGlobalInfo.AJ_GAMEDOWN_TAG, Context.MODE_PRIVATE);
	    if(share!=null)share.edit().putInt((appID+"").trim(), size).commit();
	}
	
	/**读取本地文件大小状态*/
	public int loadLocalGameDownSize(int appID){
		// Returns -1 when no size was ever saved for this id.
		int downSize = -1;
		SharedPreferences share = context.getSharedPreferences(AJGlobalInfo.AJ_GAMEDOWN_TAG, Context.MODE_PRIVATE);
		if(share!=null){
			downSize = share.getInt((appID+"").trim(), -1);
		} 
		return downSize;
	}
	
	
	/**清空本地状态*/
	public void clearLocalDownSize(int appID){
		SharedPreferences share = context.getSharedPreferences(AJGlobalInfo.AJ_GAMEDOWN_TAG, Context.MODE_PRIVATE);
		if(share!=null){
			// Stores -1 instead of removing the key, so loadLocalGameDownSize then reads the same
			// -1 as for a game never saved.
			share.edit().putInt(appID +"", -1).commit();
		} 
	}
	
	
	/**判断本地文件是否存在。如果存在则返回文件大小*/
	public int getApkSizeInSD(String filePath){
		// Returns -1 when the file does not exist, otherwise its length cast to int.
		int fileLenth = -1;
		try {
			File tempFile = new File(filePath);  
	        if (tempFile.exists()) fileLenth = (int)tempFile.length();  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileLenth;
	}
	
   
	/**判断当前数据库是否已经存在*/
	public static boolean isDBexists(){
    	try {
			// Same path the constructor creates, so after any manager is constructed and the file
			// creation succeeds, this returns true.
			File file = new File(AJGameDownManager.localPath + "/" + "game.db");
			if(file.exists())return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
	}
	
	
	/**获取当前应用中应用的下载状态 ，false 为未下载、true为正在下载 */
	public static boolean getAppDownState(int gameId){
		if(appDownStateMap==null)appDownStateMap = new HashMap<Integer, Boolean>();
		// A missing entry returns false.
		return appDownStateMap.get(gameId)==null ?  false : appDownStateMap.get(gameId);
	}
	
	
	/**设置当前应用中的下载状态 */
	public static void setAppDownState(int gameId ,boolean state){
		if(appDownStateMap==null)appDownStateMap = new HashMap<Integer, Boolean>();
		appDownStateMap.put(gameId,state) ;
	}
	
	/**判断本地和数据库的size是否一致 */
	public boolean canContinued(int gameId){
		// Example: after updateDownSize(5, 1024), both sources give 1024 and the result is true.
		// After clearLocalDownSize(5), the result is -1 against 1024, so false.
		boolean result = false;
		try {
			int tempLocalDownSize = loadLocalGameDownSize(gameId);
			int sdCardDownSize = getDownSize(gameId);
			result = tempLocalDownSize  == sdCardDownSize ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**从SD卡删除应用文件*/
	public static void deleteAppFormSD(Context context,String filePath){
		// A null path does nothing, and the boolean returned by delete is not checked.
		try {
			if(filePath!=null){
				File file = new File(filePath);
				if(file.exists())file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
