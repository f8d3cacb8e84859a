/*
 * Persists ad action events in the AdAction table of the shared SQLite database and reads back the
 * ones still pending. Every method takes the same instance lock before opening the database, so
 * calls on one DBAdAction never overlap. Rows start with whatever Status the caller supplies;
 * getList returns rows whose Status is 0, and updateSuccess moves them to 1 by AdId. Batch inserts
 * and batch updates each run in a single transaction, so a thrown error discards the whole batch.
 */
package com.dalrotia.tata.libs.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalrotia.tata.libs.entity.AdAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBAdAction {

	/**
	 * Used by the insert and update helpers; delete, clear and getList write the same table name
	 * directly into their SQL.
	 */
	private final static String TB_ADACTION = "AdAction";

	/**
	 * Lock object guarding each database call of this instance; saveList and updateSuccess also
	 * hold the instance monitor.
	 */
	protected Object mObject = new Object();
	protected DBOpenHelper dbOpenHelper;

	public DBAdAction(Context context) {
		// All instances share one helper, and through it one database file.
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 添加一组执行事件到数据库
	 * @param listAdAction
	 */
	public synchronized boolean saveList(Collection<AdAction> listAdAction) {
		// Stays false for an empty collection, and becomes true once any insert returns a positive
		// row id.
		boolean bResult = false;
		Log.d("DB", "saveList AdAction Count=" + listAdAction.size());
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			// Without setTransactionSuccessful, endTransaction rolls back every insert made so far
			// in this loop.
			db.beginTransaction();
			try {
				DatabaseUtils.InsertHelper inserHelper = null;
				for (AdAction adItem : listAdAction) {
					// A fresh helper is built and closed for each item, so column indexes are
					// looked up again on every pass.
					inserHelper = new DatabaseUtils.InsertHelper(
							db, TB_ADACTION);
					inserHelper.prepareForInsert();
					int colAdId = inserHelper.getColumnIndex("AdId");
					int colAction = inserHelper.getColumnIndex("Action");
					int colCreated = inserHelper.getColumnIndex("Created");
					int colStatus = inserHelper.getColumnIndex("Status");
					inserHelper.bind(colAdId, adItem.AdId);
					inserHelper.bind(colAction, adItem.AdAction);
					// Created is stamped with the current time; any Created value already on the
					// item is not stored.
					inserHelper.bind(colCreated, System.currentTimeMillis());
					inserHelper.bind(colStatus, adItem.Status);
					long rowId = inserHelper.execute();
					inserHelper.close();
					Log.d("DB", "created AdAction(" + adItem.AdId + ","
							+ adItem.AdAction + ") rowid=" + rowId);
					// InsertHelper.execute returns -1 when the insert fails, which leaves bResult
					// unchanged.
					if (rowId > 0) {
						bResult = true;
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
				// Reached before setTransactionSuccessful, so the finally block rolls the batch
				// back and false is returned.
				bResult = false;
			} catch (Exception e) {
				e.printStackTrace();
				bResult = false;
			} finally {
				db.endTransaction();
				try {
					// The pause runs while both locks are still held, delaying every other call on
					// this instance by 100 ms.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}

	public long create(AdAction item) {
		// Stays 0 if an exception is caught before execute; a failed insert that throws nothing
		// yields -1 instead.
		long rowId = 0;
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			try {
				DatabaseUtils.InsertHelper inserHelper = new DatabaseUtils.InsertHelper(
						db, TB_ADACTION);
				inserHelper.prepareForInsert();
				int colAdId = inserHelper.getColumnIndex("AdId");
				int colAction = inserHelper.getColumnIndex("Action");
				int colCreated = inserHelper.getColumnIndex("Created");
				int colStatus = inserHelper.getColumnIndex("Status");
				inserHelper.bind(colAdId, item.AdId);
				inserHelper.bind(colAction, item.AdAction);
				inserHelper.bind(colCreated, System.currentTimeMillis());
				inserHelper.bind(colStatus, item.Status);
				rowId = inserHelper.execute();
				inserHelper.close();
				Log.d("DB", "created AdAction(" + item.AdId + "," + item.AdAction
						+ ") rowid=" + rowId);
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rowId;
	}

	/**
	 * 删除一条记录
	 */
	public boolean delete(int Id) {
		boolean bResult = false;
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			try {
				// Returns true whenever the statement runs, even if no row has that _Id.
				db.execSQL("delete from AdAction where _Id=" + Id);
				bResult = true;
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	 * 更新传入AdId集合的状态为成功
	 * @param listAdActions
	 */
	public synchronized boolean updateSuccess(Collection<AdAction> listAdActions) {
		Log.d("DB", "updateStatus AdAction Count=" + listAdActions.size());
		boolean bResult = false;
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues initialValues;
				for (AdAction adAction : listAdActions) {
					initialValues = new ContentValues();
					initialValues.put("Status", 1);
					// Only pending rows (Status 0) for this AdId change, so repeating the call for
					// the same AdId matches no rows.
					String selection = "AdId=? And Status=0";
					String[] selectionArgs = { adAction.AdId };
					int rows = db.update(TB_ADACTION, initialValues, selection, selectionArgs);
					Log.d("DB", "update AdAction(" + adAction.AdId + ") row=" + rows);
					// One matched row is enough: with two items updating 2 and 0 rows, the result
					// is true.
					if (rows > 0) {
						bResult = true;
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
				bResult = false;
			} catch (Exception e) {
				e.printStackTrace();
				bResult = false;
			} finally {
				db.endTransaction();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}

	/**
	 * 清除所有记录
	 */
	public boolean clear() {
		boolean bResult = false;
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			try {
				// Removes every row whatever its Status; true unless the statement throws.
				db.execSQL("delete from AdAction");
				bResult = true;
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	 * 获取所有状态为未成功的AdAction
	 */
	public List<AdAction> getList() {
		List<AdAction> listResult = new ArrayList<AdAction>();
		synchronized (mObject) {
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			try {
				Cursor cursor = db
						.rawQuery(
								"select AdId,Action,Created from AdAction Where Status=0",
								null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						AdAction adActionItem = new AdAction();
						adActionItem.AdId = cursor.getString(0);
						adActionItem.AdAction = cursor.getString(1);
						adActionItem.Created = cursor.getLong(2);
						listResult.add(adActionItem);
					}
					cursor.close();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listResult;
	}

}
