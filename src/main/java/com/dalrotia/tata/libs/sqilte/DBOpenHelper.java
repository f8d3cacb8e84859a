/*
 * Creates and upgrades the app's SQLite database file, holding user info, chat logs, message
 * dialogues, ad actions and key-value storage. A fresh install runs onCreate, which builds the
 * current schema directly. An older file runs onUpgrade, which replays each missing step in
 * ascending order. Callers get one shared helper through getInstance.
 */
package com.dalrotia.tata.libs.sqilte;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "zbtata.db";
	/**
	 * onUpgrade runs each step keyed below this value that the stored file has not reached yet.
	 */
	private static final int DATABASE_VERSION = 7;// db版本号，只能改大不能改小

	public static DBOpenHelper mDbOpenHelper;

	/**
	 * Created lazily on the first call; later calls return the same helper, whatever context they
	 * pass.
	 */
	public static DBOpenHelper getInstance(Context mContext) {
		if (mDbOpenHelper == null) {
			mDbOpenHelper = new DBOpenHelper(mContext);
		}
		return mDbOpenHelper;
	}

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE statement has LonX and LonY but no LatY or Money; the ALTER helper called
		// next adds those two columns.
		String sqlUserInfo = "Create table UserInfo("
				+ "UserId integer not null, Gender	varchar(10), IsVerify" +
				"	int, IsVip" +
				"	int," +
				"UserNick" +
				"  varchar(128) ," +
				"UserIcon" +
				"  varchar(128) ," +
				"Level" +
				"  int ," +
				"Birthday" +
				"  varchar(128) ," +
				"LonX	" +
				"         Number," +
				"LonY	" +
				"         Number " + " )";
		db.execSQL(sqlUserInfo);
		addUserInfoLatYMoney(db);



		// Column definition spliced into the ChatLog column list between UserNick and Content.
		String Type = "Type" +
				"  int ";




		String sqlChatLog = "Create table ChatLog("
				+ "LogId integer not null, ToUserId	" +
				"    	int not null, FromUserId	" +
				"    	int not null, OwnerUserId	" +
				"    	int not null, UserNick	" +
				"  varchar(128)," +
				Type+
				",Content	" +
				"         varchar(512)," +
				"Pubtime	" +
				"         timestamp , SeeFlag" +
				" int , IsRead" +
				" int "+ " )";
		db.execSQL(sqlChatLog);
		// Already contains every column that upgrade steps 2, 4 and 5 add, so onCreate never calls
		// those ALTER helpers.
		String sqlMsgDialogue = "Create table MessageDialogue("
				+ "DialogueId integer primary key, Type INTEGER, UserId	" +
				"    	int not null, OppositeId " +
				"    	int not null, OppositeNick	" +
				"  varchar(128)," +
				"OppositeIcon" +
				"  varchar(128) ," +
				"OppositeIsVip" +
				"  int ," +
				"OppositeLevel" +
				"  int ," +
				"OppositeIsVerify" +
				"  int ," +
				"OppositeGender" +
				"  varchar(10)," +
				"OppositeCity" +
				"  varchar(128)," +
				"OppositeBirthday" +
				"  varchar(128)," +
				"LastTime" +
				"  timestamp ," +
				"NotSeeCount" +
				"  int," +
				"LastContent" +
				"  varchar(128)," +
				"LastType" +
				"  int not null ," +
				"IsDelete" +
				"   int default(2) ," +

				"ChongHao" +
				"  varchar(128) ," +
				"CurrentTime" +
				" varchar(128) ," +
				"QueryType" +
				" int default(0) ," +

				"StartTime" +
				" varchar(128) ," +
				"EndTime" +
				" varchar(128) ," +
				"BuyUserId" +
				"  int default(0) ," +

				"BuyDuration" +
				"  int default(0) ," +
				"Money" +
				"  int default(0) ," +

				"PayStatus" +
				"  int default(0) " + " )";
		db.execSQL(sqlMsgDialogue);
		// The two ChatLog indexes share their leading ToUserId and FromUserId columns and differ
		// in LogId versus SeeFlag.
		String sqlIndexMyMsg = "CREATE INDEX Index_ChatLog_1 on ChatLog(ToUserId,FromUserId,LogId,OwnerUserId)";
		db.execSQL(sqlIndexMyMsg);
		String sqlIndexMyMsgRead = "CREATE INDEX Index_ChatLog_2 on ChatLog(ToUserId,FromUserId,SeeFlag,OwnerUserId)";
		db.execSQL(sqlIndexMyMsgRead);
		String sqlIndexMyOppMsgList = "CREATE INDEX Index_MessageDialogue_1 on MessageDialogue(UserId,OppositeId)";
		db.execSQL(sqlIndexMyOppMsgList);
		String sqlIndexMyMsgList = "CREATE INDEX Index_MessageDialogue_2 on MessageDialogue(UserId,LastTime)";
		db.execSQL(sqlIndexMyMsgList);
		String sqlIndexUser = "CREATE INDEX Index_UserInfo_1 on UserInfo(UserId)";
		db.execSQL(sqlIndexUser);
		createAdActionDb(db);
		creatStore(db);

	}

	/**
	 * 创建AdAction表及其索引
	 */
	private void createAdActionDb(SQLiteDatabase db) {
		// _Id is the key used by DBAdAction.delete; the AdId and Status indexes below match the
		// update and pending-list filters.
		final String sqlAdAction = "CREATE TABLE AdAction (_Id INTEGER PRIMARY KEY autoincrement, "
				+ "Action NVARCHAR(64), AdId NVARCHAR(64), Created TIMESTAMP, Status INTEGER)";
		db.execSQL(sqlAdAction);
		final String sqlIndex = "CREATE INDEX Index_AdAction_1 on AdAction(AdId);";
		db.execSQL(sqlIndex);
		final String sqlIndex2 = "CREATE INDEX Index_AdAction_2 on AdAction(Status);";
		db.execSQL(sqlIndex2);
		Log.d("DB", "CREATE TABLE AdAction");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		Log.d("DB", "onUpgrade newVer:" + newVer);
		// The checks do not return early, so a file at version 4 runs steps 5, 6 and 7 in that
		// order.
		if (oldVer < 2) {
			addMessageDilogueDelete(db);
		}
		if (oldVer < 3) {
			createAdActionDb(db);
		}
		if (oldVer < 4) {
			creatMessageDiolueChongHao(db);
		}
		if (oldVer < 5) {
			creatMessageDioluePayTime(db);
		}
		if (oldVer < 6) {
			creatStore(db);
		}
		if (oldVer < 7) {
			addUserInfoLatYMoney(db);
		}
	}

	private void creatStore(SQLiteDatabase db) {
		// No try block here, so a failure propagates out of onCreate or onUpgrade.
		String temp = "create table FunctionStorage(Id integer primary key, StoreKey varchar(10), StoreValues varchar(10000) )";
		db.execSQL(temp);

		String sqlIndex2 = "CREATE INDEX Index_FunctionStorage_1 on FunctionStorage(StoreKey)";
		db.execSQL(sqlIndex2);

	}


	private void creatMessageDioluePayTime(SQLiteDatabase db){

		// All eight ALTERs share one try, so the first one that throws skips the rest and the
		// upgrade continues.
		try {

			db.execSQL("ALTER TABLE MessageDialogue ADD CurrentTime  varchar(128) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD QueryType  int default(0) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD StartTime  varchar(128) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD EndTime  varchar(128) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD BuyUserId  int default(0) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD BuyDuration  int default(0) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD PayStatus  int default(0) ;");
			db.execSQL("ALTER TABLE MessageDialogue ADD Money  int default(0) ;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * UserInfo was created with LonY and without Money, while DBSevice reads and writes LatY and Money.
	 */
	private void addUserInfoLatYMoney(SQLiteDatabase db){

		// An error, for example a column that already exists, is printed and the upgrade carries
		// on.
		try {
			db.execSQL("ALTER TABLE UserInfo ADD LatY  Number ;");
			db.execSQL("ALTER TABLE UserInfo ADD Money  int ;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void creatMessageDiolueChongHao(SQLiteDatabase db){

		try {
			db.execSQL("ALTER TABLE MessageDialogue ADD ChongHao  varchar(128) ;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 更新MessageDialogue表增加IsDelete字段
	 */
	public void addMessageDilogueDelete(SQLiteDatabase db) {
		try {
			// Existing rows get IsDelete 2, matching the default that onCreate declares.
			db.execSQL("ALTER TABLE MessageDialogue ADD IsDelete int default(2) ;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
