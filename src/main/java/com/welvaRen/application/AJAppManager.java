/*
 * Stores game application records in a local SQLite database with two tables: one holds name, URLs
 * and version per game id, the other holds only a version per game id. openDB must run first: it
 * builds the helper, opens the writable database into aJAppleJuiceDatabase and creates both
 * tables. Every other method uses that field, which is null before openDB and after closeDB. The
 * save methods look up a game id and then insert or update, and every query catches SQLException,
 * prints it and returns a fallback value.
 */
package com.welvaRen.application;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AJAppManager {

	  /**
	   * Both callbacks are empty, so the helper never builds a schema itself. Tables come only
	   * from the CREATE TABLE IF NOT EXISTS statements that openDB runs after opening.
	   */
	  public class AJSQLLiteHelper extends SQLiteOpenHelper {

			public AJSQLLiteHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
				super(context, name, factory, version);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// 初始化将oldVersion 与 newVersion 置为1 无法调用onUpgrade
			}
			
		}
	  
	  private final static String DB_NAME = "AppleJuice.db";
	  private final static String DB_APP_TABLE = "AppleJuiceAppTable";
	  private final static String DB_APPVERSION_TABLE = "AppleJuiceVersionAppTable";
	  /**
	   * Passed to the helper as the schema version. onUpgrade does nothing, so changing this
	   * number alters no tables.
	   */
	  private final static int DB_VERSION = 2;
	  
	  private AJSQLLiteHelper sqliteHelper;
	  private Context context;
	  /**
	   * Public and shared with any caller. It is set only in openDB and reset to null in closeDB.
	   */
	  public SQLiteDatabase aJAppleJuiceDatabase = null;

	  public AJAppManager(Context _context){
	    this.context = _context;
	  }
	  
	  
	  /*--------------------------------数据库连接---------------------------------*/
	  public void openDB(){
		  // The database must be open before the two create calls, because they execute SQL on
		  // aJAppleJuiceDatabase.
		  sqliteHelper = new AJSQLLiteHelper(context, DB_NAME, null, DB_VERSION);
		  aJAppleJuiceDatabase = sqliteHelper.getWritableDatabase();
		  CreateAppTable();
		  CreateVersionTable();
	  }
	 
	  public void closeDB(){
	    // sqliteHelper is non-null only between openDB and closeDB, so a second closeDB or a close
	    // without an open does nothing.
	    if(sqliteHelper != null)
	    {
	    		aJAppleJuiceDatabase.close();
	    		sqliteHelper.close();
	    		aJAppleJuiceDatabase = null;
	    		sqliteHelper = null;
	    }
	  }
	  
	  /*--------------------------------数据表创建---------------------------------*/
	  /* 
	   * TABLE 应用- 
	   * 
	   * ID           :主键                   :INTEGER PRIMARY KEY :
	   * GAMEID    :游戏ID                   :LONG :
	   * APPNAME  :游戏名称             :STRING:
	   * DOWNURL  :下载URL            :STRING:
	   * APPURI        :游戏URI             :STRING:
	   * VERSION    :游戏版本号         :INTEGER:
	  */ 
	  public void CreateAppTable(){
		  // ID is filled in automatically by SQLite. GAMEID carries no unique constraint, so one
		  // row per game is kept only by the lookup in saveAppData.
		  String sql = "CREATE TABLE IF NOT EXISTS "+ DB_APP_TABLE + " (ID INTEGER PRIMARY KEY, GAMEID LONG,APPNAME STRING,DOWNURL STRING,APPURI STRING,VERSION INTEGER);";

		  try{
			  aJAppleJuiceDatabase.execSQL(sql);
		  }catch (SQLException e){
			  e.printStackTrace();
		  }
	  }
	  
	  /*
	   * TABLE 版本应用- 
	   * 
	   * ID           :主键                   :INTEGER PRIMARY KEY :
	   * GAMEID    :游戏ID                   :LONG :
	   * VERSION    :游戏版本号         :LONG:
	  */
	  public void CreateVersionTable()
	  {
		  String sql = "CREATE TABLE IF NOT EXISTS "+ DB_APPVERSION_TABLE + " (ID INTEGER PRIMARY KEY, GAMEID LONG,VERSION LONG);";

		  try{
			  aJAppleJuiceDatabase.execSQL(sql);
		  }catch (SQLException e){
			  e.printStackTrace();
		  }
	  }
	  /*--------------------------------游戏数据插入---------------------------------*/
	  public void saveAppData(long gameId,String appName,String downUrl,String appUrl,int gameVersion)
	  {
		  String sqlstr = null;

		  // A game id found by getGameName is updated in place, and any other id gets a new row.
		  if(getGameName(gameId)==null)
			  {
			  		sqlstr = "insert into "+ DB_APP_TABLE +"(GAMEID,APPNAME,DOWNURL,APPURI,VERSION) values (?,?,?,?,?);";
					try {
						aJAppleJuiceDatabase.execSQL(sqlstr, new Object[]{gameId,appName,downUrl,appUrl,gameVersion});
					} catch (SQLException e) {
						e.printStackTrace();
					}
			  }
		  else
		  {
			    // The bound values follow the placeholders: the four new values come first and
			    // gameId comes last for the WHERE clause. Every row with that GAMEID is updated.
			    sqlstr = "update "+DB_APP_TABLE+" set APPNAME=?,DOWNURL=?,APPURI=?,VERSION=?where GAMEID=?"; 
				try 
				{
					aJAppleJuiceDatabase.execSQL(sqlstr, new Object[]{appName,downUrl,appUrl,gameVersion,gameId});
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
		  }
	  }
	  
	  public void saveAppVersion(long gameId,long gameVersion)
	  {
		  String sqlstr = null;
		  // getVersion returns -1 when no row exists for the game, so that value selects the
		  // insert path.
		  if(getVersion(gameId) == -1)
		  	{
			  	sqlstr = "insert into "+ DB_APPVERSION_TABLE +"(GAMEID,VERSION) values (?,?);";
			  	try 
			  	{
			  		aJAppleJuiceDatabase.execSQL(sqlstr, new Object[]{gameId,gameVersion});
			  	} 
			  	catch (SQLException e) 
			  	{
			  		e.printStackTrace();
			  	}
		  	}
		  else
		  {
			  sqlstr = "update "+DB_APPVERSION_TABLE+" set VERSION=?where GAMEID=?"; 
				try 
				{
					aJAppleJuiceDatabase.execSQL(sqlstr, new Object[]{gameVersion,gameId});
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
		  }
	  }
	  
	  /*--------------------------------游戏数据查询---------------------------------*/
	  /* 
	   * 获取游戏版本
	  */ 
	  public Long getVersion(long gameId)
	  {
		  Cursor cursor = null;
		  // Returned unchanged when no row matches or the query throws SQLException.
		  Long rstate = Long.valueOf(-1);
		  String[] col = {"GAMEID","VERSION"};
		  // gameId is a long, so the selection is built by concatenation with no selection
		  // arguments, for example "GAMEID=42".
		  String strValue = "GAMEID="+gameId;
		  try
		  {
			   cursor = aJAppleJuiceDatabase.query(DB_APPVERSION_TABLE, col, strValue , null, null, null, null);
			   if(cursor.getCount()>0)
		   	   {
		   		   cursor.moveToFirst();
		   		   // Index 1 is VERSION because the projection lists GAMEID first. Only the first
		   		   // matching row is read.
		   		   rstate = cursor.getLong(1);
		   		   
		   	   }
		  }catch(SQLException e){
			  e.printStackTrace();
		  }
		  
		  if(cursor != null)
			  cursor.close();
		return rstate;
	  }
	  
	  /* 
	   * 获取游戏名称
	  */
	  public String getGameName(long gameId)
	  {
		  String resultState = null;
		  Cursor cursor = null;
		  String[] col = {"GAMEID","APPNAME"};
		  String strValue = "GAMEID="+gameId;
		  try
		  {
			   cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE, col, strValue , null, null, null, null);
			   if(cursor.getCount()>0)
		   	   {
		   		   cursor.moveToFirst();
		   		   // Index 1 is APPNAME. Only the first row for the game id is read.
		   		   resultState = cursor.getString(1);
		   		   
		   	   }
		  }catch(SQLException e){
			  e.printStackTrace();
		  }
		  
		  if(cursor != null)
			  cursor.close();
		return resultState;
	  }

	  /* 
	   * 获取游戏信息
	  */ 
	  public ArrayList<String> getGameStringSet(String strKey)
	  {
		  // Returns one value of column strKey for each row of the app table, in query order with
		  // no ORDER BY. strKey is used directly as a column name.
		  Cursor cursor = null;
		  ArrayList<String> resultState = null;
		  String str = null;
		  String[] col = {strKey};

		  try
		  {
			   // A null selection reads every row of the table.
			   cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE,col,null ,null, null, null, null);				
				// The list is created only after the query returns, so a query that throws gives
				// null, while an empty table gives an empty list.
				resultState = new ArrayList<String> ();

			   if(cursor.getCount()>0)
		   	   {
		   		   cursor.moveToFirst();
		   		   do  
		   		   {
		   			   // Index 0 is the only column in the projection.
		   			   str = cursor.getString(0);
		   			   resultState.add(str);
		   		   }while(cursor.moveToNext());	
		   	   }
		  }catch(SQLException e){
			  e.printStackTrace();
		  }
		  
		  if(cursor != null)
			  cursor.close();
		return resultState;
	  }
	  
	  /* 
	   * 获取 返回INT 游戏信息
	  */ 
	  public ArrayList<Integer> getGameIntSet(String strKey)
	  {
		  Cursor cursor = null;
		  ArrayList<Integer> resultState = null;
		  int nVesion = 0;
		  String[] col = {strKey};

		  try
		  {
			   // Same all-row query as getGameStringSet, with each value read through getInt and
			   // boxed.
			   cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE,col,null ,null, null, null, null);				
				// As in getGameStringSet, a failed query returns null and an empty table returns
				// an empty list.
				resultState = new ArrayList<Integer> ();

			   if(cursor.getCount()>0)
		   	   {
		   		   cursor.moveToFirst();
		   		   do  
		   		   {
		   			   nVesion = cursor.getInt(0);
		   			   resultState.add(Integer.valueOf(nVesion));
		   		   }while(cursor.moveToNext());	
		   	   }
		  }catch(SQLException e){
			  e.printStackTrace();
		  }
		  
		  if(cursor != null)
			  cursor.close();
		return resultState;
	  }
}
