/*
 * Keeps the app's local SQLite data: user profile rows in UserInfo, one conversation summary per
 * owner and opposite user in MessageDialogue, single messages in ChatLog, and key/value pairs in
 * FunctionStorage. Most public methods hold one shared monitor while they work. The private create
 * and update helpers take no lock and run inside the caller's lock and, on the chat-log paths,
 * inside a transaction the caller opened. Saving a message runs from insertLockChatLog into
 * creatChatLog, sometimes creatChatLogRequset, and then an upsert of the conversation row that
 * adds to the stored unread count instead of replacing it. Conversations are hidden by setting
 * IsDelete to 1, and the upsert used for messages writes 2, which shows them again.
 */
package com.dalrotia.tata.libs.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.ChatContent;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.eventbus.MessageDeleteEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Column names are plain string literals shared by the insert helpers, the update helpers and the
 * read loops, so renaming a column means changing every matching literal in this class.
 */
public class DBSevice {

    /**
     * Single monitor for every method that synchronizes on it; Java monitors are reentrant, so
     * creatStore can lock it again while insertLockStore already holds it.
     * updateMessageDialogueBuyTime, UpdateMessageDialogueNoSeeUser, UpdateMessageDialogueInfor,
     * updateChatLog and UpdateChatLogSeeRead are public but do not take it.
     */
    private Object mObject = new Object();

    /**
     * Source of every SQLiteDatabase handle used here; each method asks it for a readable or
     * writable database on each call instead of keeping one in a field.
     */
    private DBOpenHelper dbOpenHelper;

    public static String ONLINE_STORE = "Online_Store";


    /**
     * The helper comes from DBOpenHelper.getInstance with the given context; apart from it and the
     * lock object, an instance holds no state.
     */
    public DBSevice(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
    }

    // -----------------------------------UserInfo----------------------------------------------------

    public UserInfo getUserInfor(int mUserId) {
        // Looks up the UserInfo row for the id and, if there is none, inserts a row holding only
        // that UserId and returns that mostly empty object, so this method never returns null. The
        // insert runs while the lock is still held, which is why creatUserInfor takes no lock of
        // its own.
        synchronized (mObject) {
            UserInfo mUserInfo = null;
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            // The id is an int, so concatenating it gives a plain number in the WHERE clause; only
            // the first matching row is mapped.
            Cursor cursor = db.rawQuery("select * from UserInfo where UserId=" + mUserId,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mUserInfo = new UserInfo();
                    mUserInfo.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    mUserInfo.Gender = cursor.getString(cursor.getColumnIndex("Gender"));
                    mUserInfo.IsVerify = cursor.getInt(cursor.getColumnIndex("IsVerify"));
                    mUserInfo.IsVip = cursor.getInt(cursor.getColumnIndex("IsVip"));
                    mUserInfo.UserNick = cursor.getString(cursor.getColumnIndex("UserNick"));
                    mUserInfo.UserIcon = cursor.getString(cursor.getColumnIndex("UserIcon"));
                    mUserInfo.Level = cursor.getInt(cursor.getColumnIndex("Level"));
                    mUserInfo.Birthday = cursor.getString(cursor.getColumnIndex("Birthday"));
                    // Coordinates are read as doubles; on the update path UpdateUserInfor passes
                    // them through the Double putValue overload, which skips 0.
                    mUserInfo.LonX = cursor.getDouble(cursor.getColumnIndex("LonX"));
                    mUserInfo.LatY = cursor.getDouble(cursor.getColumnIndex("LatY"));
                }
                cursor.close();
            }
            // Reached both when the cursor is null and when it has no rows. The new object's other
            // fields keep whatever a new UserInfo holds, and creatUserInfor stores exactly those
            // values.
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
                mUserInfo.UserId = mUserId;
                creatUserInfor(mUserInfo);
            }
            return mUserInfo;
        }
    }


    /**
     * Same lookup as the one-argument form, but a newly created row also gets the given nickname.
     * An existing row keeps its stored nickname even when mUserNick differs, because the parameter
     * is used only on the insert path.
     */
    public UserInfo getUserInfor(int mUserId, String mUserNick) {
        synchronized (mObject) {
            UserInfo mUserInfo = null;
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from UserInfo where UserId=" + mUserId,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mUserInfo = new UserInfo();
                    mUserInfo.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    mUserInfo.Gender = cursor.getString(cursor.getColumnIndex("Gender"));
                    mUserInfo.IsVerify = cursor.getInt(cursor.getColumnIndex("IsVerify"));
                    mUserInfo.IsVip = cursor.getInt(cursor.getColumnIndex("IsVip"));
                    mUserInfo.UserNick = cursor.getString(cursor.getColumnIndex("UserNick"));
                    mUserInfo.UserIcon = cursor.getString(cursor.getColumnIndex("UserIcon"));
                    mUserInfo.Level = cursor.getInt(cursor.getColumnIndex("Level"));
                    mUserInfo.Birthday = cursor.getString(cursor.getColumnIndex("Birthday"));
                    mUserInfo.LonX = cursor.getDouble(cursor.getColumnIndex("LonX"));
                    mUserInfo.LatY = cursor.getDouble(cursor.getColumnIndex("LatY"));
                }
                cursor.close();
            }
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
                mUserInfo.UserId = mUserId;
                mUserInfo.UserNick = mUserNick;
                creatUserInfor(mUserInfo);
            }

            return mUserInfo;
        }
    }


    /**
     * Upserts each profile in the list under one outer transaction, so all the inserts and updates
     * commit together at setTransactionSuccessful and endTransaction. An empty list just opens and
     * commits an empty transaction.
     */
    public void saveLockUserInfos(List<UserInfo> userInfos) {
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (UserInfo mUserInfo : userInfos) {
                long insertId = -1;
                // Looks up the UserId with a bound argument. The id read back picks the branch: a
                // positive id means update, and no row (insertId stays -1) means insert.
                Cursor cursor = db.rawQuery(
                        "select UserId  from UserInfo where UserId=?",
                        new String[]{String.valueOf(mUserInfo.UserId)});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        insertId = cursor.getInt(0);
                    }
                    cursor.close();
                }

                if (insertId <= 0) {// 如果行记录UserId在数据库中不存在那么新建一行
                    creatUserInfor(mUserInfo);
                }
                if (insertId > 0) {// 说明已经存在
                    UpdateUserInfor(mUserInfo);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }


    /**
     * Insert path for a profile. Every column goes in through ContentValues.put directly, so zeros
     * and nulls are written as they are, unlike UpdateUserInfor, which filters them. Money is
     * written here even though the getUserInfor overloads never read it back. It opens its own
     * transaction, which nests inside the caller's when saveLockUserInfos calls it.
     */
    private void creatUserInfor(UserInfo mUserInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();

        values.put("UserId", mUserInfo.UserId);
        values.put("Gender", mUserInfo.Gender);
        values.put("IsVerify", mUserInfo.IsVerify);
        values.put("IsVip", mUserInfo.IsVip);
        values.put("UserNick", mUserInfo.UserNick);
        values.put("UserIcon", mUserInfo.UserIcon);
        values.put("Level", mUserInfo.Level);
        values.put("Birthday", mUserInfo.Birthday);
        values.put("LonX", mUserInfo.LonX);
        values.put("Money", mUserInfo.Money);
        values.put("LatY", mUserInfo.LatY);

        // Runs while the cursor from the lookup is already closed, so no read cursor is open
        // during the write.
        db.insert("UserInfo", null, values);


        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Writes only fields that pass the putValue filters: non-empty strings, Integer or Long values
     * other than null and -10000, and Double values other than null and 0. A field that fails the
     * filter is left out of the UPDATE, so its stored value stays. For example, a LonX of 0.0
     * keeps the old longitude. The row is matched by UserId, so the UserId it also sets does not
     * change.
     */
    private void UpdateUserInfor(UserInfo mUserInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "UserId", mUserInfo.UserId);
        putValue(values, "Gender", mUserInfo.Gender);
        putValue(values, "IsVerify", mUserInfo.IsVerify);
        putValue(values, "IsVip", mUserInfo.IsVip);
        putValue(values, "UserNick", mUserInfo.UserNick);
        putValue(values, "UserIcon", mUserInfo.UserIcon);
        putValue(values, "Level", mUserInfo.Level);
        putValue(values, "Birthday", mUserInfo.Birthday);
        putValue(values, "LonX", mUserInfo.LonX);
        putValue(values, "Money", mUserInfo.Money);
        putValue(values, "LatY", mUserInfo.LatY);

        db.update("UserInfo", values, "UserId=?",
                new String[]{String.valueOf(mUserInfo.UserId)});

    }
    // ----------------------------------------------------------------------------------------------

    // -----------------------------------UserInfo-------------------------------------------------------------------------

    public void insertLockUserInfor(UserInfo mUserInfo) {
        // Single-profile form of saveLockUserInfos, with the same UserId lookup and the same
        // insert-or-update choice but no enclosing transaction. The insert commits through
        // creatUserInfor's own transaction, and the update commits by itself.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

            long insertId = -1;
            Cursor cursor = db.rawQuery(
                    "select UserId  from UserInfo where UserId=?",
                    new String[]{String.valueOf(mUserInfo.UserId)});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    insertId = cursor.getInt(0);
                }
                cursor.close();
            }

            if (insertId <= 0) {// 如果行记录UserId在数据库中不存在那么新建一行
                creatUserInfor(mUserInfo);
            }
            if (insertId > 0) {// 说明已经存在
                UpdateUserInfor(mUserInfo);
            }
        }
    }


//---------------------------------------存储消息Start---------------------------------------------------

    //获取最近的联系人
    public ArrayList<MessageDialogue> getLockMessageDialogues(int userId, long otherTime) {
        // Pages through the owner's visible conversations with QueryType 0, newest LastTime first,
        // at most 20 per call. otherTime is an exclusive upper bound: Long.MAX_VALUE gives the
        // first page, and the LastTime of the last row returned gives the next, older page. Rows
        // with IsDelete 1 are left out, because only 2 or NULL pass the filter.
        synchronized (mObject) {
            ArrayList<MessageDialogue> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // userId and otherTime are numbers, so concatenation puts numeric literals into the
            // SQL. The ORDER BY sets the order, and the loop below keeps it.
            Cursor cursor = db.rawQuery("select * from MessageDialogue where UserId="
                            + userId + " AND LastTime<" + otherTime
                            + " AND  ( IsDelete=2 or IsDelete is NULL ) AND QueryType=0"
                            + " order by LastTime DESC limit 20",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // A fresh object per row, filled column by column; the list holds them in
                    // cursor order.
                    MessageDialogue mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor
                            .getInt(cursor
                                    .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor
                            .getInt(cursor
                                    .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor
                            .getString(cursor
                                    .getColumnIndex("LastContent"));
                    mMessageDialogue.LastType = cursor
                            .getInt(cursor
                                    .getColumnIndex("LastType"));
                    mMessageDialogue.NotSeeCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("NotSeeCount"));
                    mMessageDialogue.LastTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("LastTime"));
                    // The stored column is ChongHao, while the model field is OppositeChongHao;
                    // creatMessageDialogue and both update helpers use the same mapping.
                    mMessageDialogue.OppositeChongHao = cursor
                            .getString(cursor
                                    .getColumnIndex("ChongHao"));
                    // The time and QueryType columns are copied here, but the buy columns
                    // BuyUserId, PayStatus, BuyDuration and Money are not read by this method.
                    mMessageDialogue.CurrentTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("CurrentTime"));
                    mMessageDialogue.EndTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("EndTime"));
                    mMessageDialogue.QueryType=cursor
                            .getInt(cursor
                                    .getColumnIndex("QueryType"));
                    mMessageDialogue.StartTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("StartTime"));

                    arrayList.add(mMessageDialogue);
                }
                cursor.close();
            }
            return arrayList;
        }
    }


    /**
     * Returns every visible QueryType 1 conversation of the owner older than otherTime, newest
     * first, with no row limit. Unlike the QueryType 0 list, it also maps BuyUserId, PayStatus,
     * BuyDuration and Money. updateLockMessageDialoguePayTime resets QueryType to 0, which moves
     * rows from this list back to the paged list.
     */
    public ArrayList<MessageDialogue> getLockBuyTimeMessageDialogues(int userId, long otherTime) {
        synchronized (mObject) {
            ArrayList<MessageDialogue> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // No LIMIT here, so a single call returns every matching row, unlike the 20-row pages
            // of getLockMessageDialogues.
            Cursor cursor = db.rawQuery("select * from MessageDialogue where UserId="
                            + userId + " AND LastTime<" + otherTime
                            + " AND  ( IsDelete=2 or IsDelete is NULL ) AND QueryType=1  order by LastTime DESC ",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    MessageDialogue mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor
                            .getInt(cursor
                                    .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor
                            .getInt(cursor
                                    .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor
                            .getString(cursor
                                    .getColumnIndex("LastContent"));
                    mMessageDialogue.LastType = cursor
                            .getInt(cursor
                                    .getColumnIndex("LastType"));
                    mMessageDialogue.NotSeeCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("NotSeeCount"));
                    mMessageDialogue.LastTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("LastTime"));
                    mMessageDialogue.OppositeChongHao = cursor
                            .getString(cursor
                                    .getColumnIndex("ChongHao"));
                    mMessageDialogue.CurrentTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("CurrentTime"));
                    mMessageDialogue.EndTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("EndTime"));
                    mMessageDialogue.QueryType=cursor
                            .getInt(cursor
                                    .getColumnIndex("QueryType"));
                    mMessageDialogue.StartTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("StartTime"));

                    mMessageDialogue.BuyUserId=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyUserId"));
                    mMessageDialogue.PayStatus=cursor
                            .getInt(cursor
                                    .getColumnIndex("PayStatus"));
                    mMessageDialogue.BuyDuration=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyDuration"));
                    mMessageDialogue.Money=cursor
                            .getInt(cursor
                                    .getColumnIndex("Money"));
                    arrayList.add(mMessageDialogue);
                }
                cursor.close();
            }
            return arrayList;
        }
    }


    //获取之前的联系人
    public ArrayList<MessageDialogue> getLockMessageDialoguesBefore(int userId, long otherTime) {
        // The opposite direction of the paged list: returns every visible conversation whose
        // LastTime is strictly after otherTime, newest first, with no limit and for both QueryType
        // values. For example, with otherTime 1000 a conversation last updated at 1500 is returned
        // and one at exactly 1000 is not.
        synchronized (mObject) {
            ArrayList<MessageDialogue> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // No QueryType filter here, so conversations from both the QueryType 0 list and the
            // QueryType 1 list can appear together in the result.
            Cursor cursor = db.rawQuery("select * from MessageDialogue where UserId="
                            + userId + " AND LastTime>" + otherTime
                            + " AND ( IsDelete=2  or IsDelete is NULL ) order by LastTime DESC",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    MessageDialogue mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor
                            .getInt(cursor
                                    .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor
                            .getInt(cursor
                                    .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor
                            .getString(cursor
                                    .getColumnIndex("LastContent"));
                    mMessageDialogue.LastType = cursor
                            .getInt(cursor
                                    .getColumnIndex("LastType"));
                    mMessageDialogue.OppositeChongHao = cursor
                            .getString(cursor
                                    .getColumnIndex("ChongHao"));
                    mMessageDialogue.NotSeeCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("NotSeeCount"));
                    mMessageDialogue.LastTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("LastTime"));
                    mMessageDialogue.CurrentTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("CurrentTime"));
                    mMessageDialogue.EndTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("EndTime"));
                    mMessageDialogue.QueryType=cursor
                            .getInt(cursor
                                    .getColumnIndex("QueryType"));
                    mMessageDialogue.StartTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("StartTime"));
                    mMessageDialogue.BuyUserId=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyUserId"));
                    mMessageDialogue.PayStatus=cursor
                            .getInt(cursor
                                    .getColumnIndex("PayStatus"));
                    mMessageDialogue.BuyDuration=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyDuration"));
                    mMessageDialogue.Money=cursor
                            .getInt(cursor
                                    .getColumnIndex("Money"));

                    arrayList.add(mMessageDialogue);
                }
                cursor.close();
            }
            return arrayList;
        }
    }


    /**
     * Upserts the conversation for the UserId and OppositeId pair. A new pair gets a full row from
     * creatMessageDialogue. For an existing pair, the stored DialogueId is copied onto the passed
     * object, so the caller sees that field change. The row then goes through
     * UpdateMessageDialogueSeeCount, which adds NotSeeCount to the stored count instead of
     * replacing it.
     */
    public void insertLockMessageDialogue(MessageDialogue mMessageDialogue) {
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

            // -1 stays in place when the cursor is null or empty, which sends the flow to the
            // create branch.
            long insertId = -1;
            //索引OppositeId+UserId
            Cursor cursor = db.rawQuery(
                    "select DialogueId  from MessageDialogue where UserId=? AND OppositeId=?",
                    new String[]{String.valueOf(mMessageDialogue.UserId), String.valueOf(mMessageDialogue.OppositeId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    insertId = cursor.getInt(0);
                }
                cursor.close();
            }
            if (insertId <= 0) {// 如果行记录id在数据库中不存在那么新建一行
                creatMessageDialogue(mMessageDialogue);
            }
            if (insertId > 0) {// 说明已经存在
                // insertId is a long, and the string round trip turns it into the Integer the
                // model field holds; the value came from getInt, so it already fits in an int.
                mMessageDialogue.DialogueId = Integer.valueOf(insertId + "");
                UpdateMessageDialogueSeeCount(mMessageDialogue);
            }
        }
    }

    /**
     * Same pair lookup as insertLockMessageDialogue, but an existing row gets only the buy-time
     * columns, through updateMessageDialogueBuyTime. Its last message, unread count, profile
     * fields and IsDelete flag stay as stored. A missing row is created in full with IsDelete 2.
     */
    public void insertLockMessageDialogueBuyTime(MessageDialogue mMessageDialogue) {
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

            long insertId = -1;
            //索引OppositeId+UserId
            Cursor cursor = db.rawQuery(
                    "select DialogueId  from MessageDialogue where UserId=? AND OppositeId=?",
                    new String[]{String.valueOf(mMessageDialogue.UserId), String.valueOf(mMessageDialogue.OppositeId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    insertId = cursor.getInt(0);
                }
                cursor.close();
            }
            if (insertId <= 0) {// 如果行记录id在数据库中不存在那么新建一行
                creatMessageDialogue(mMessageDialogue);
            }
            if (insertId > 0) {// 说明已经存在
                mMessageDialogue.DialogueId = Integer.valueOf(insertId + "");
                updateMessageDialogueBuyTime(mMessageDialogue);
            }
        }
    }

    /**
     * Takes no lock and matches on OppositeId and UserId rather than DialogueId. Any field that is
     * null or -10000 is skipped, so a partly filled MessageDialogue updates only the columns it
     * carries.
     */
    public void updateMessageDialogueBuyTime(MessageDialogue mMessageDialogue) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "CurrentTime", mMessageDialogue.CurrentTime);
        putValue(values, "QueryType", mMessageDialogue.QueryType);
        putValue(values, "StartTime", mMessageDialogue.StartTime);
        putValue(values, "EndTime", mMessageDialogue.EndTime);
        putValue(values, "BuyUserId", mMessageDialogue.BuyUserId);
        putValue(values, "PayStatus", mMessageDialogue.PayStatus);
        putValue(values, "BuyDuration", mMessageDialogue.BuyDuration);
        putValue(values, "Money", mMessageDialogue.Money);
        db.update("MessageDialogue", values, "OppositeId=? AND UserId=?",
                new String[]{String.valueOf(mMessageDialogue.OppositeId),
                        String.valueOf(mMessageDialogue.UserId)});
    }

    /**
     * Changes only CurrentTime and QueryType for the pair, under the lock. Passing QueryType 0
     * moves the conversation from the QueryType 1 list to the paged QueryType 0 list, while null
     * or -10000 leaves it where it is.
     */
    public void updateLockMessageDialogueBuyTimeCountdown(MessageDialogue mMessageDialogue) {
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            putValue(values, "CurrentTime", mMessageDialogue.CurrentTime);
            putValue(values, "QueryType", mMessageDialogue.QueryType);
            db.update("MessageDialogue", values, "OppositeId=? AND UserId=?",
                    new String[]{String.valueOf(mMessageDialogue.OppositeId),
                            String.valueOf(mMessageDialogue.UserId)});
        }
    }
    /*
     * 插入Info未阅读消息数
     */

    private void insertMessageDialogue(MessageDialogue mMessageDialogue) {
        // Lock-free twin of insertLockMessageDialogue, called from methods that already hold the
        // monitor and, on the chat-log paths, an open transaction. The lookup, the
        // create-or-update choice and the additive unread count are the same.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        long insertId = -1;
        Cursor cursor = db.rawQuery(
                "select DialogueId from MessageDialogue where UserId=? AND OppositeId=?",
                new String[]{String.valueOf(mMessageDialogue.UserId), String.valueOf(mMessageDialogue.OppositeId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                insertId = cursor.getInt(0);
            }
            cursor.close();
        }

        if (insertId <= 0) {
            creatMessageDialogue(mMessageDialogue);
        }
        if (insertId > 0) {
            mMessageDialogue.DialogueId = Integer.valueOf(insertId + "");
            UpdateMessageDialogueSeeCount(mMessageDialogue);
        }

    }

    /*********************************更新最近联系人 更新数字 ************************************************************/

    private void UpdateMessageDialogue(MessageDialogue mMessageDialogue) {
        // Updates a row by DialogueId through ContentValues. Unlike UpdateMessageDialogueSeeCount,
        // the NotSeeCount it carries replaces the stored count instead of being added to it.
        // UserId goes in with a plain put, so it is written whatever its value, while the other
        // fields pass through the skip-if-unset filters.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "LastTime", mMessageDialogue.LastTime);
        putValue(values, "LastContent", mMessageDialogue.LastContent);
        putValue(values, "LastType", mMessageDialogue.LastType);
        putValue(values, "NotSeeCount", mMessageDialogue.NotSeeCount);
        putValue(values, "OppositeBirthday", mMessageDialogue.OppositeBirthday);
        putValue(values, "OppositeCity", mMessageDialogue.OppositeCity);
        putValue(values, "OppositeGender", mMessageDialogue.OppositeGender);
        putValue(values, "OppositeIsVerify", mMessageDialogue.OppositeIsVerify);
        putValue(values, "OppositeLevel", mMessageDialogue.OppositeLevel);
        putValue(values, "OppositeIsVip", mMessageDialogue.OppositeIsVip);
        putValue(values, "OppositeIcon", mMessageDialogue.OppositeIcon);
        putValue(values, "OppositeNick", mMessageDialogue.OppositeNick);
        putValue(values, "OppositeId", mMessageDialogue.OppositeId);
        putValue(values, "OppositeIsVip",
                mMessageDialogue.OppositeIsVip);
        putValue(values, "ChongHao", mMessageDialogue.OppositeChongHao);
        values.put("UserId", mMessageDialogue.UserId);

        db.update("MessageDialogue", values, "DialogueId=?",
                new String[]{String.valueOf(mMessageDialogue.DialogueId)});
    }


    /**
     * Clears the unread count of one conversation by DialogueId; 0 gets through putValue because
     * the Integer overload filters only null and -10000.
     */
    public void UpdateMessageDialogueNoSee(int DialogueId) {
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            putValue(values, "NotSeeCount", 0);
            db.update("MessageDialogue", values, "DialogueId=?",
                    new String[]{String.valueOf(DialogueId)});
        }
    }

    /**
     * Clears the unread count for one owner and opposite pair without taking the lock; if several
     * rows share the pair, all of them are cleared.
     */
    public void UpdateMessageDialogueNoSeeUser(int OppositeId, int UserId) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "NotSeeCount", 0);
        db.update("MessageDialogue", values, "OppositeId=? and UserId=?",
                new String[]{String.valueOf(OppositeId), String.valueOf(UserId)});
    }

    /**
     * Clears the unread count of every conversation the owner has, leaving no positive counts for
     * getMessageDialogueNoSeeCount to sum.
     */
    public void UpdateMessageDialogueNoSeeUser(int UserId) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "NotSeeCount", 0);
        db.update("MessageDialogue", values, " UserId=?",
                new String[]{String.valueOf(UserId)});
    }


    /**
     * Refreshes only the opposite user's profile columns for the pair and forces IsDelete back to
     * 2, so a conversation hidden by deleteLockMessageDialogue appears in the list queries again.
     * Empty or unset fields keep their stored values; the last message, the times and the unread
     * count are not touched.
     */
    public void UpdateMessageDialogueInfor(MessageDialogue mMessageDialogue) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "OppositeBirthday", mMessageDialogue.OppositeBirthday);
        putValue(values, "OppositeCity", mMessageDialogue.OppositeCity);
        putValue(values, "OppositeGender", mMessageDialogue.OppositeGender);
        putValue(values, "OppositeIsVerify", mMessageDialogue.OppositeIsVerify);
        putValue(values, "OppositeLevel", mMessageDialogue.OppositeLevel);
        putValue(values, "OppositeIcon", mMessageDialogue.OppositeIcon);
        putValue(values, "OppositeNick", mMessageDialogue.OppositeNick);
        putValue(values, "OppositeIsVip", mMessageDialogue.OppositeIsVip);
        putValue(values, "ChongHao", mMessageDialogue.OppositeChongHao);
        putValue(values, "IsDelete", 2);
        db.update("MessageDialogue", values, "OppositeId=? and UserId=?",
                new String[]{String.valueOf(mMessageDialogue.OppositeId),
                        String.valueOf(mMessageDialogue.UserId)});

    }

    /*
     * 更新数字 如果未阅读消息数量小于0那么跳过
     */

    private void UpdateMessageDialogueSeeCount(MessageDialogue mMessageDialogue) {
        // Builds the UPDATE by hand instead of with ContentValues, so that NotSeeCount can be
        // incremented in SQL. Each put helper returns a ' column=?,' fragment and appends its bind
        // value in the same order, so fragments and values stay aligned by position. A skipped
        // field adds neither a fragment nor a value.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        String Dbsql = "UPDATE MessageDialogue SET ";
        ArrayList<Object> values = new ArrayList<Object>();
        Dbsql += putLongValue(values, "LastTime", mMessageDialogue.LastTime, false);
        Dbsql += putStringValue(values, "LastContent", mMessageDialogue.LastContent, false);
        Dbsql += putIntegerValue(values, "LastType", mMessageDialogue.LastType, false);
        Dbsql += putStringValue(values, "OppositeBirthday", mMessageDialogue.OppositeBirthday, false);
        Dbsql += putStringValue(values, "OppositeCity", mMessageDialogue.OppositeCity, false);
        Dbsql += putStringValue(values, "OppositeGender", mMessageDialogue.OppositeGender, false);
        Dbsql += putIntegerValue(values, "OppositeIsVerify", mMessageDialogue.OppositeIsVerify, false);
        Dbsql += putIntegerValue(values, "OppositeLevel", mMessageDialogue.OppositeLevel, false);
        Dbsql += putIntegerValue(values, "OppositeIsVip", mMessageDialogue.OppositeIsVip, false);
        Dbsql += putStringValue(values, "OppositeIcon", mMessageDialogue.OppositeIcon, false);
        Dbsql += putStringValue(values, "OppositeNick", mMessageDialogue.OppositeNick, false);

        // Time and QueryType columns follow the profile columns; with the filters, a QueryType of
        // 0 is still written, while -10000 leaves the stored value.
        Dbsql += putLongValue(values, "CurrentTime", mMessageDialogue.CurrentTime, false);
        Dbsql += putIntegerValue(values, "QueryType", mMessageDialogue.QueryType, false);
        Dbsql += putLongValue(values, "StartTime", mMessageDialogue.StartTime, false);
        Dbsql += putLongValue(values, "EndTime", mMessageDialogue.EndTime, false);

        // The buy columns are included, so an upsert from a chat message can also carry buy-time
        // data, as the batch insertLockChatLog does for Type 18 messages.
        Dbsql += putIntegerValue(values, "BuyUserId", mMessageDialogue.BuyUserId, false);
        Dbsql += putIntegerValue(values, "PayStatus", mMessageDialogue.PayStatus, false);
        Dbsql += putIntegerValue(values, "BuyDuration", mMessageDialogue.BuyDuration, false);
        Dbsql += putIntegerValue(values, "Money", mMessageDialogue.Money, false);


        Dbsql += putStringValue(values, "ChongHao", mMessageDialogue.OppositeChongHao, false);
        // IsDelete is always set to 2, so any message that reaches this upsert shows a hidden
        // conversation again.
        Dbsql += putIntegerValue(values, "IsDelete", 2, false);
        // When the unread delta is zero or more, OppositeId is written with a trailing comma and
        // the increment closes the SET list; otherwise OppositeId is the last item. Example: a
        // stored count of 2 and a delta of 3 produce 'NotSeeCount=NotSeeCount+?' bound to 3, which
        // leaves 5. A delta of 0 keeps the stored count while the preview fields are still
        // refreshed.
        if (mMessageDialogue.NotSeeCount != null && mMessageDialogue.NotSeeCount >= 0) {
            Dbsql += putIntegerValue(values, "OppositeId", mMessageDialogue.OppositeId, false);
            Dbsql += "  NotSeeCount=NotSeeCount+?";
            values.add(mMessageDialogue.NotSeeCount);
        } else {
            Dbsql += putIntegerValue(values, "OppositeId", mMessageDialogue.OppositeId, true);
        }

        // DialogueId was set from the earlier lookup and is appended as a number, so the bind
        // array holds only the SET values.
        Dbsql += " WHERE DialogueId=" + mMessageDialogue.DialogueId;

        // execSQL binds values.toArray() to the ? marks in order, so the number of collected
        // values must match the number of placeholders built above.
        db.execSQL(Dbsql, values.toArray());
    }

    //-----------------------------------------------Helper-------------------------------------------------------------------
    //-----------------------------------------------Helper-------------------------------------------------------------------
    private String putStringValue(ArrayList<Object> values, String key, String value,
                                  boolean last) {
        // Returns ' key=?,' (or ' key=?' when last) and records the value only for a non-empty
        // string. A null or empty string gives an empty fragment and no bind value, so the column
        // is left out of the UPDATE.
        if (value != null && value.length() > 0) {
            values.add(value);
            if (last) {
                return " " + key + "=?";
            } else {
                return " " + key + "=?,";
            }
        } else {
            return "";
        }
    }

    private String putLongValue(ArrayList<Object> values, String key, Long value, boolean last) {
        // Same contract for Long: null and -10000 are skipped. Example: a LastTime of 1700 appends
        // 1700 to values and returns ' LastTime=?,'.
        if (value != null && value != -10000) {
            values.add(value);
            if (last) {
                return " " + key + "=?";
            } else {
                return " " + key + "=?,";
            }
        } else {
            return "";
        }
    }

    private String putIntegerValue(ArrayList<Object> values, String key, Integer value,
                                   boolean last) {
        // Integer form of the same rule; 0 and negative values other than -10000 are still
        // written, so a QueryType of 0 or a PayStatus of 0 reaches the row.
        if (value != null && value != -10000) {
            values.add(value);
            if (last) {
                return " " + key + "=?";
            } else {
                return " " + key + "=?,";
            }
        } else {
            return "";
        }
    }

    /**
     * Inserts a new conversation row with every field that passes the putValue filters and
     * IsDelete fixed at 2, so new rows show in the list queries. Fields that fail the filter are
     * left out of the INSERT. NotSeeCount is stored as given and is the starting value that later
     * upserts add to.
     */
    private void creatMessageDialogue(MessageDialogue mMessageDialogue) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "LastTime", mMessageDialogue.LastTime);
        putValue(values, "LastContent", mMessageDialogue.LastContent);
        putValue(values, "LastType", mMessageDialogue.LastType);
        putValue(values, "NotSeeCount", mMessageDialogue.NotSeeCount);
        putValue(values, "OppositeBirthday", mMessageDialogue.OppositeBirthday);
        putValue(values, "OppositeCity", mMessageDialogue.OppositeCity);
        putValue(values, "OppositeGender", mMessageDialogue.OppositeGender);
        putValue(values, "OppositeIsVerify", mMessageDialogue.OppositeIsVerify);
        putValue(values, "OppositeLevel", mMessageDialogue.OppositeLevel);
        putValue(values, "OppositeIsVip", mMessageDialogue.OppositeIsVip);
        putValue(values, "OppositeIcon", mMessageDialogue.OppositeIcon);
        putValue(values, "OppositeNick", mMessageDialogue.OppositeNick);
        putValue(values, "OppositeId", mMessageDialogue.OppositeId);
        putValue(values, "UserId", mMessageDialogue.UserId);
        putValue(values, "ChongHao", mMessageDialogue.OppositeChongHao);
        putValue(values, "CurrentTime", mMessageDialogue.CurrentTime);
        putValue(values, "EndTime", mMessageDialogue.EndTime);
        putValue(values, "QueryType", mMessageDialogue.QueryType);
        putValue(values, "StartTime", mMessageDialogue.StartTime);

        putValue(values, "BuyUserId", mMessageDialogue.BuyUserId);
        putValue(values, "PayStatus", mMessageDialogue.PayStatus);
        putValue(values, "BuyDuration", mMessageDialogue.BuyDuration);
        putValue(values, "Money", mMessageDialogue.Money);
        // The literal 2 passes the Integer filter, so every row created here starts visible.
        putValue(values, "IsDelete", 2);

        db.insert("MessageDialogue", null, values);
    }

    /**
     * Adds the string only when it is non-empty, so an empty string never overwrites a stored
     * value and never lands in a new row.
     */
    private void putValue(ContentValues values, String key, String value) {
        if (value != null && value.length() > 0) {
            values.put(key, value);
        }
    }

    private void putValue(ContentValues values, String key, Long value) {
        // null and -10000 are left out; any other long, including 0 and negative numbers, is
        // written.
        if (value != null && value != -10000) {
            values.put(key, value);
        }
    }

    private void putValue(ContentValues values, String key, Integer value) {
        // Same filter for Integer; this is the overload the unread-count resets use with 0.
        if (value != null && value != -10000) {
            values.put(key, value);
        }
    }

    private void putValue(ContentValues values, String key, Float value) {
        // For Float and Double the skipped value is 0, not -10000, so a value of exactly 0 cannot
        // be written through these overloads.
        if (value != null && value != 0) {
            values.put(key, value);
        }
    }

    private void putValue(ContentValues values, String key, Double value) {
        // Same zero rule as the Float overload; in UpdateUserInfor it applies to LonX and LatY.
        if (value != null && value != 0) {
            values.put(key, value);
        }
    }

    public MessageDialogue getMessageDialogue(int DialogueId) {
        // Returns null when no row has that DialogueId. Only the summary and profile columns are
        // mapped; the time, QueryType and buy columns are not read here, while the pair overload
        // below maps them too.
        synchronized (mObject) {
            MessageDialogue mMessageDialogue = null;
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select * from MessageDialogue where DialogueId="
                            + DialogueId, null);
            if (cursor != null) {
                // If several rows matched, each pass replaces the object, so the last row read is
                // the one returned.
                while (cursor.moveToNext()) {
                    mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor
                            .getInt(cursor
                                    .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor
                            .getInt(cursor
                                    .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor
                            .getString(cursor
                                    .getColumnIndex("LastContent"));
                    mMessageDialogue.LastTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("LastTime"));
                    mMessageDialogue.LastType = cursor
                            .getInt(cursor
                                    .getColumnIndex("LastType"));
                    mMessageDialogue.OppositeChongHao = cursor
                            .getString(cursor
                                    .getColumnIndex("ChongHao"));
                    mMessageDialogue.NotSeeCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("NotSeeCount"));
                }
                cursor.close();
            }
            return mMessageDialogue;
        }
    }


    public MessageDialogue getMessageDialogue(int UserId, int OppositeId) {
        // Looks up by OppositeId and UserId and maps every column, including the buy-time data,
        // and returns null when the pair has no row. IsDelete is not filtered, so a hidden
        // conversation is still returned.
        synchronized (mObject) {
            MessageDialogue mMessageDialogue = null;
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db
                    .rawQuery("select * from MessageDialogue where OppositeId="
                            + OppositeId + " and UserId=" + UserId, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor.getInt(cursor
                            .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor.getInt(cursor
                            .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor.getInt(cursor
                            .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor.getString(cursor
                            .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor.getString(cursor
                            .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor.getInt(cursor
                            .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor.getInt(cursor
                            .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor.getInt(cursor
                            .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor.getString(cursor
                            .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor.getString(cursor
                            .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor.getString(cursor
                            .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor.getString(cursor
                            .getColumnIndex("LastContent"));
                    mMessageDialogue.LastTime = cursor.getLong(cursor
                            .getColumnIndex("LastTime"));
                    mMessageDialogue.LastType = cursor.getInt(cursor
                            .getColumnIndex("LastType"));
                    mMessageDialogue.OppositeChongHao = cursor.getString(cursor
                            .getColumnIndex("ChongHao"));
                    mMessageDialogue.NotSeeCount = cursor.getInt(cursor
                            .getColumnIndex("NotSeeCount"));
                    mMessageDialogue.CurrentTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("CurrentTime"));
                    mMessageDialogue.EndTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("EndTime"));
                    mMessageDialogue.QueryType=cursor
                            .getInt(cursor
                                    .getColumnIndex("QueryType"));
                    mMessageDialogue.StartTime=cursor
                            .getLong(cursor
                                    .getColumnIndex("StartTime"));
                    mMessageDialogue.BuyUserId=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyUserId"));
                    mMessageDialogue.PayStatus=cursor
                            .getInt(cursor
                                    .getColumnIndex("PayStatus"));
                    mMessageDialogue.BuyDuration=cursor
                            .getInt(cursor
                                    .getColumnIndex("BuyDuration"));
                    mMessageDialogue.Money=cursor
                            .getInt(cursor
                                    .getColumnIndex("Money"));



                }
                cursor.close();
            }
            return mMessageDialogue;
        }
    }

    /**
     * Lists the owner's conversations with a positive OppositeId, newest first and capped at 1000
     * rows, optionally narrowed to rows where ChongHao or OppositeNick contains the given text.
     * IsDelete is not filtered, so hidden conversations are included.
     */
    public ArrayList<MessageDialogue> getFindUserNickOrChonghaoMessageDialogue(String nick, int UserId) {//nick可以为空
        synchronized (mObject) {
            ArrayList<MessageDialogue> arrayList = new ArrayList<MessageDialogue>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            String sql = "select * from MessageDialogue where UserId=" + UserId + " AND OppositeId>0";
            ArrayList<String> args = new ArrayList<String>();

            // The text is bound, not concatenated, but % and _ inside it still act as LIKE
            // wildcards, and SQLite's LIKE ignores ASCII case. For the text 'ana', both
            // placeholders get '%ana%', which matches 'banana'. A null or empty text adds no
            // clause, and args stays empty.
            if (nick != null && nick.length() > 0) {
                sql = sql + " AND (ChongHao LIKE ? OR OppositeNick LIKE ?)";
                args.add("%" + nick + "%");
                args.add("%" + nick + "%");
            }
            sql = sql + " ORDER BY LastTime DESC LIMIT 1000";

            // args.toArray with a sized array gives the String[] rawQuery expects; with no search
            // text it is an empty array, and the SQL has no placeholders.
            Cursor cursor = db.rawQuery(
                    sql, args.toArray(new String[args.size()]));
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    MessageDialogue mMessageDialogue = new MessageDialogue();
                    mMessageDialogue.DialogueId = cursor
                            .getInt(cursor
                                    .getColumnIndex("DialogueId"));
                    mMessageDialogue.UserId = cursor
                            .getInt(cursor
                                    .getColumnIndex("UserId"));
                    mMessageDialogue.OppositeId = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeId"));
                    mMessageDialogue.OppositeNick = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeNick"));
                    mMessageDialogue.OppositeIcon = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeIcon"));
                    mMessageDialogue.OppositeIsVip = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVip"));
                    mMessageDialogue.OppositeLevel = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeLevel"));
                    mMessageDialogue.OppositeIsVerify = cursor
                            .getInt(cursor
                                    .getColumnIndex("OppositeIsVerify"));
                    mMessageDialogue.OppositeGender = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeGender"));
                    mMessageDialogue.OppositeCity = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeCity"));
                    mMessageDialogue.OppositeBirthday = cursor
                            .getString(cursor
                                    .getColumnIndex("OppositeBirthday"));
                    mMessageDialogue.LastContent = cursor
                            .getString(cursor
                                    .getColumnIndex("LastContent"));
                    mMessageDialogue.LastTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("LastTime"));
                    mMessageDialogue.LastType = cursor
                            .getInt(cursor
                                    .getColumnIndex("LastType"));
                    mMessageDialogue.OppositeChongHao = cursor
                            .getString(cursor
                                    .getColumnIndex("ChongHao"));
                    mMessageDialogue.NotSeeCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("NotSeeCount"));
                    arrayList.add(mMessageDialogue);
                }
                cursor.close();
            }
            return arrayList;
        }
    }

    public long getMessageDialogueNoSeeCount(int UserId) {
        // Sums the unread counts across the owner's conversations, skipping rows with OppositeId
        // -3 and rows whose count is zero or negative. IsDelete is not checked, so hidden
        // conversations still count. Example: counts of 2, 0 and 5 give 7. With no matching rows,
        // SQL sum() yields NULL rather than 0.
        synchronized (mObject) {
            long Count = 0;
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select sum(NotSeeCount) from MessageDialogue where NotSeeCount>0 and OppositeId <>-3 and UserId="
                                    + UserId, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Count = cursor.getLong(0);
                }
                cursor.close();
            }

            return Count;
        }

    }
//---------------------------------------存储消息End---------------------------------------------------

//---------------------------------------存储聊天记录Start---------------------------------------------------

    public ArrayList<ChatLog> chatLogArrayList(int ToId,
                                               int OppositeId, long ComeTime, int OwnerUserId) {
        // Loads up to 20 messages exchanged between ToId and OppositeId in either direction for
        // the given owner, limited to LogId below ComeTime. Rows come newest Pubtime first, and
        // each is inserted at index 0, so the returned list runs oldest to newest. Passing
        // Long.MAX_VALUE gives the latest batch, and passing the LogId of the first returned item
        // gives the next older batch.
        synchronized (mObject) {
            ArrayList<ChatLog> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // Every value in this query is numeric and concatenated; the OR over both directions
            // covers messages the owner sent and messages received.
            Cursor cursor = db
                    .rawQuery(
                            "select * from ChatLog where (( ToUserId="
                                    + ToId
                                    + " AND FromUserId="
                                    + OppositeId
                                    + " ) OR ( ToUserId="
                                    + OppositeId
                                    + " AND FromUserId="
                                    + ToId
                                    + ")) AND LogId<"
                                    + ComeTime
                                    + " AND OwnerUserId="
                                    + OwnerUserId + " order by Pubtime DESC limit 20",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    ChatLog mChatLog = new ChatLog();
                    mChatLog.LogId = cursor.getLong(cursor
                            .getColumnIndex("LogId"));
                    mChatLog.ToId = cursor.getInt(cursor
                            .getColumnIndex("ToUserId"));
                    mChatLog.FromUserId = cursor.getInt(cursor
                            .getColumnIndex("FromUserId"));
                    mChatLog.UserNick = cursor.getString(cursor
                            .getColumnIndex("UserNick"));
                    mChatLog.Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    mChatLog.Content = ChatContent.parseJson(cursor
                            .getString(cursor.getColumnIndex("Content")));
                    mChatLog.Pubtime = cursor.getLong(cursor
                            .getColumnIndex("Pubtime"));
                    mChatLog.IsRead = cursor.getInt(cursor
                            .getColumnIndex("IsRead"));
                    // Content is kept both parsed, through ChatContent.parseJson, and as the raw
                    // string. updateChatLog and creatChatLog write ContentString back when it is
                    // set, so the stored JSON is reused as is.
                    mChatLog.ContentString = cursor.getString(cursor
                            .getColumnIndex("Content"));

                    // Inserting at the front reverses the DESC cursor order into ascending Pubtime
                    // order.
                    arrayList.add(0, mChatLog);
                }
                cursor.close();
            }
            return arrayList;
        }
    }



    public void insertLockChatLog(ChatLog mChatLog) {
        // Saves one message and refreshes its conversation row inside one transaction. The message
        // row is inserted only when no row has the same LogId for the ticket's user, but the
        // conversation upsert runs either way. If OwnerUserId is unset (null or -10000),
        // FromUserId is taken from UserId and the owner becomes the ticket's user; an owner that
        // is already set keeps the caller's FromUserId.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            long insertId = -1;

            // Duplicates are detected per LogId and owner, so the same LogId can exist once for
            // each owner.
            Cursor cursor = db
                    .rawQuery(
                            "select LogId  from ChatLog where LogId=?  AND OwnerUserId=? ",
                            new String[]{String.valueOf(mChatLog.LogId), String.valueOf(TataApplication
                                        .getTicket().UserId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    insertId = cursor.getInt(0);
                }
                cursor.close();
            }

            if (insertId <= 0) {// 如果行记录id在数据库中不存在那么新建一行
                if (mChatLog.OwnerUserId == null || mChatLog.OwnerUserId.equals(-10000)) {
                    mChatLog.FromUserId = mChatLog.UserId;
                    mChatLog.OwnerUserId = TataApplication
                            .getTicket().UserId;
                }
                creatChatLog(mChatLog);
                // Messages from FromUserId -3 whose RequestType is set and is neither 3 nor 4 also
                // get extra rows through creatChatLogRequset. Content must be non-null here,
                // because RequestType is read from it.
                if (mChatLog.Content.RequestType != null && mChatLog.FromUserId == -3 && mChatLog.Content.RequestType != 3 && mChatLog.Content.RequestType != 4) {
                    creatChatLogRequset(mChatLog);
                }
            }

            // The conversation is always owned by the ticket's user, whatever OwnerUserId the
            // message carries.
            MessageDialogue mMessageDialogue = new MessageDialogue();
            mMessageDialogue.UserId = TataApplication
                    .getTicket().UserId;
            // The opposite user is the recipient when the ticket's user sent the message, and the
            // sender otherwise. Example: with ticket user 10, a message with UserId 10 and ToId 20
            // gives OppositeId 20, and a message with UserId 20 also gives OppositeId 20.
            if (TataApplication
                    .getTicket().UserId.equals(mChatLog.UserId)) {
                mMessageDialogue.OppositeId = mChatLog.ToId;
            } else {
                mMessageDialogue.OppositeId = mChatLog.UserId;
            }
            // The preview nickname is the message sender's UserNick, even when the ticket's user
            // is the sender.
            mMessageDialogue.OppositeNick = mChatLog.UserNick;
            mMessageDialogue.LastTime = mChatLog.Pubtime;
            mMessageDialogue.LastType = mChatLog.Type;

            // Only FromUserId -3 adds one unread message. Every other sender adds 0, which
            // UpdateMessageDialogueSeeCount turns into an unchanged count while still refreshing
            // the preview.
            if (mChatLog.FromUserId != null && mChatLog.FromUserId == -3) {
                mMessageDialogue.NotSeeCount = 1;
            } else {
                mMessageDialogue.NotSeeCount = 0;
            }

            // Picks the preview by Type. Types 1, 4 to 11 and 18 use Content.Text. Types 2, 3, 12
            // and 14 to 17 use fixed bracketed labels. Any other Type leaves LastContent null,
            // which the upsert skips, so the previous preview stays.
            if (mChatLog.Type == 1) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 2) {
                mMessageDialogue.LastContent = "[图片]";
            } else if (mChatLog.Type == 3) {
                mMessageDialogue.LastContent = "[语音]";
            } else if (mChatLog.Type == 6) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if(mChatLog.Type==12){
                mMessageDialogue.LastContent = "[视频]";
            }
            else if ( mChatLog.Type==7 )
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if( mChatLog.Type==4)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }else if( mChatLog.Type==5)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if( mChatLog.Type==9)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if( mChatLog.Type==8)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if( mChatLog.Type==10)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if( mChatLog.Type==11)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            else if (mChatLog.Type ==14)
            {
                mMessageDialogue.LastContent = "[求视频]";
            }
            else if (mChatLog.Type ==15)
            {
                mMessageDialogue.LastContent = "[求照片]";
            }
            else if (mChatLog.Type ==17)
            {
                mMessageDialogue.LastContent = "[求照片]";
            }
            else if (mChatLog.Type ==16)
            {
                mMessageDialogue.LastContent = "[求照片]";
            }
            else if(mChatLog.Type==18)
            {
                mMessageDialogue.LastContent =  mChatLog.Content.Text;
            }
            // Runs inside this method's transaction, so the message row and the conversation
            // change commit together at endTransaction.
            insertMessageDialogue(mMessageDialogue);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
    public void insertCreatTopicLockChatLog(ChatLog mChatLog) {
        // A variant of insertLockChatLog with no duplicate lookup. insertId is fixed at -1, so the
        // message is always inserted, and the conversation always gets NotSeeCount 0, so saving
        // never raises the unread total. The owner defaulting, the request rows and the preview
        // rules are the same as in insertLockChatLog.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            long insertId = -1;
            if (insertId <= 0) {
                if (mChatLog.OwnerUserId == null || mChatLog.OwnerUserId.equals(-10000)) {
                    mChatLog.FromUserId = mChatLog.UserId;
                    mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                }
                creatChatLog(mChatLog);
                if (mChatLog.Content.RequestType != null && mChatLog.FromUserId == -3 && mChatLog.Content.RequestType != 3 && mChatLog.Content.RequestType != 4) {
                    creatChatLogRequset(mChatLog);
                }
            }

            MessageDialogue mMessageDialogue = new MessageDialogue();
            mMessageDialogue.UserId = TataApplication
                    .getTicket().UserId;
            if (TataApplication
                    .getTicket().UserId.equals(mChatLog.UserId)) {
                mMessageDialogue.OppositeId = mChatLog.ToId;
            } else {
                mMessageDialogue.OppositeId = mChatLog.UserId;
            }
            mMessageDialogue.OppositeNick = mChatLog.UserNick;
            mMessageDialogue.LastTime = mChatLog.Pubtime;
            mMessageDialogue.LastType = mChatLog.Type;
            // A fixed zero delta, so the upsert refreshes the preview and IsDelete while leaving
            // the stored unread count as it was.
            mMessageDialogue.NotSeeCount =0;
            if (mChatLog.Type == 1) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 2) {
                mMessageDialogue.LastContent = "[图片]";
            } else if (mChatLog.Type == 3) {
                mMessageDialogue.LastContent = "[语音]";
            } else if (mChatLog.Type == 6) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 12) {
                mMessageDialogue.LastContent = "[视频]";
            } else if (mChatLog.Type == 7) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 4) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 5) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 9) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 8) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 10) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 11) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            } else if (mChatLog.Type == 14) {
                mMessageDialogue.LastContent = "[求视频]";
            } else if (mChatLog.Type == 15) {
                mMessageDialogue.LastContent = "[求照片]";
            } else if (mChatLog.Type == 17) {
                mMessageDialogue.LastContent = "[求照片]";
            } else if (mChatLog.Type == 16) {
                mMessageDialogue.LastContent = "[求照片]";
            } else if (mChatLog.Type== 18) {
                mMessageDialogue.LastContent = mChatLog.Content.Text;
            }
            insertMessageDialogue(mMessageDialogue);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void insertLockChatLog(ArrayList<ChatLog> arrayList, long LastId) {
        // Saves a batch of messages in one transaction and folds them into at most one pending
        // conversation update per opposite user before writing anything to MessageDialogue. LastId
        // separates old messages from new ones: a message with LogId at or below LastId, or one
        // sent by the ticket's user, adds nothing to the unread count, and every other new message
        // adds one. For each opposite user, the pending list keeps the entry built from the
        // message with the latest Pubtime, carrying the unread total of every new message seen for
        // that user.
        synchronized (mObject) {
            ArrayList<MessageDialogue> MessageDialogues = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (ChatLog mChatLog : arrayList) {
                long insertId = -1;
                // Same per-owner duplicate check as the single-message form. Messages already
                // stored are skipped completely and do not affect the pending unread counts.
                Cursor cursor = db.rawQuery("select LogId  from ChatLog where LogId=? AND OwnerUserId=? ", new String[]{String.valueOf(mChatLog.LogId), String.valueOf(TataApplication
                                .getTicket().UserId)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        insertId = cursor.getInt(0);
                    }
                    cursor.close();
                }

                if (insertId <= 0) {// 如果行记录id在数据库中不存在那么新建一行
                    // Unlike the single-message form, FromUserId and OwnerUserId are always
                    // overwritten here, whatever the caller set.
                    mChatLog.FromUserId = mChatLog.UserId;
                    mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                    creatChatLog(mChatLog);

                    if (mChatLog.Content.RequestType != null &&  mChatLog.FromUserId==-3 && mChatLog.Content.RequestType !=3  &&  mChatLog.Content.RequestType!=4) {
                        creatChatLogRequset(mChatLog);
                    }
                    // flag starts true, so a message with no pending entry for its opposite user
                    // always builds one; seeCount starts at 1 and drops to 0 under the LastId and
                    // own-message rules.
                    boolean flag = true;
                    int seeCount = 1;
                    if (mChatLog.LogId <= LastId) {
                        seeCount = 0;
                    } else {
                        if (mChatLog.UserId.equals(TataApplication
                                .getTicket().UserId)) {
                            seeCount = 0;
                        }
                    }
                    // Example with LastId 100 and opposite user 7: LogId 101 at Pubtime 10 finds
                    // no entry, so one is added with NotSeeCount 1. LogId 102 at Pubtime 20 finds
                    // that entry, sees 10 < 20, takes seeCount 1 + 1 = 2, removes the old entry,
                    // and a new one is added with LastTime 20 and NotSeeCount 2.
                    for (int i = 0; i < MessageDialogues.size(); i++) {
                        // The opposite id is recomputed by the same rule the entry builder uses
                        // below, so messages and entries line up.
                        if (MessageDialogues.get(i).OppositeId
                                .equals(TataApplication.getTicket().UserId.equals(mChatLog.UserId)
                                        ? mChatLog.ToId : mChatLog.UserId)) {
                            if (MessageDialogues.get(i).LastTime < mChatLog.Pubtime) {
                                flag = true;
                                if (mChatLog.LogId > LastId) {
                                    if (mChatLog.UserId.equals(TataApplication
                                            .getTicket().UserId)) {
                                        seeCount = MessageDialogues.get(i).NotSeeCount;
                                    } else {
                                        seeCount = MessageDialogues.get(i).NotSeeCount + 1;
                                    }
                                } else {
                                    seeCount = MessageDialogues.get(i).NotSeeCount;
                                }
                                // Removing the entry here is safe for the loop, because the break
                                // right after it stops the iteration.
                                MessageDialogues.remove(i);
                            } else {
                                // An older message for a known opposite user does not replace the
                                // entry and sets flag to false, so no new entry is built. It only
                                // raises the kept entry's count when it is new and came from the
                                // other side. Example: an entry at Pubtime 20 with count 2 and a
                                // new incoming message at Pubtime 15 keep LastTime 20 and make the
                                // count 3.
                                flag = false;
                                if (mChatLog.LogId > LastId) {
                                    if (mChatLog.UserId.equals(TataApplication
                                            .getTicket().UserId)) {
                                        MessageDialogues.get(i).NotSeeCount = MessageDialogues
                                                .get(i).NotSeeCount;
                                    } else {
                                        MessageDialogues.get(i).NotSeeCount = MessageDialogues
                                                .get(i).NotSeeCount + 1;
                                    }
                                } else {
                                    MessageDialogues.get(i).NotSeeCount = MessageDialogues
                                            .get(i).NotSeeCount;
                                }
                            }
                            // Stops at the first matching entry; the list never holds two entries
                            // for one opposite user.
                            break;
                        }
                    }
                    if (flag) {
                        MessageDialogue mMessageDialogue = new MessageDialogue();
                        mMessageDialogue.UserId = TataApplication
                                .getTicket().UserId;
                        if (TataApplication
                                .getTicket().UserId.equals(mChatLog.UserId)) {
                            mMessageDialogue.OppositeId = mChatLog.ToId;
                        } else {
                            mMessageDialogue.OppositeId = mChatLog.UserId;
                        }
                        // seeCount already includes the unread total carried over from a replaced
                        // entry, so the newest entry carries the running total.
                        mMessageDialogue.NotSeeCount = seeCount;

                        mMessageDialogue.OppositeNick = mChatLog.UserNick;
                        mMessageDialogue.LastTime = mChatLog.Pubtime;
                        mMessageDialogue.LastType = mChatLog.Type;

                        if (mChatLog.Type == 1) {
                            mMessageDialogue.LastContent = mChatLog.Content.Text;
                        } else if (mChatLog.Type == 2) {
                            mMessageDialogue.LastContent = "[图片]";
                        } else if (mChatLog.Type == 3) {
                            mMessageDialogue.LastContent = "[语音]";
                        }else if (mChatLog.Type == 12) {
                            mMessageDialogue.LastContent = "[视频]";
                        } else if (mChatLog.Type== 6) {
                            mMessageDialogue.LastContent = mChatLog.Content.Text;
                        }
                        else if (mChatLog.Type== 7) {
                            mMessageDialogue.LastContent = mChatLog.Content.Text;
                        }
                        else if( mChatLog.Type==4)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }else if( mChatLog.Type==5)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }
                        else if( mChatLog.Type==9)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }
                        else if( mChatLog.Type==8)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }
                        else if( mChatLog.Type==10)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }
                        else if( mChatLog.Type==11)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }else if (mChatLog.Type ==14)
                        {
                            mMessageDialogue.LastContent = "[求视频]";
                        }
                        else if (mChatLog.Type ==15)
                        {
                            mMessageDialogue.LastContent = "[求照片]";
                        }
                        else if (mChatLog.Type ==17)
                        {
                            mMessageDialogue.LastContent = "[求照片]";
                        }else if (mChatLog.Type ==16)
                        {
                            mMessageDialogue.LastContent = "[求照片]";
                        }
                        else if(mChatLog.Type==18)
                        {
                            mMessageDialogue.LastContent =  mChatLog.Content.Text;
                        }

                        // Type 18 messages whose Content.Type is not 0 also carry buy-time data.
                        // Content.Type 3 fills EndTime, Money, CurrentTime from Pubtime, QueryType
                        // 1 and PayStatus 2, and sets BuyUserId to the ticket's user when
                        // IsBuyUser is 1. Any other nonzero Content.Type sets QueryType 0.
                        if(mChatLog.Type==18 && mChatLog.Content.Type!=0){

                            if( mChatLog.Content.Type==3){
                                mMessageDialogue.EndTime=mChatLog.Content.EndTime;
                                mMessageDialogue.Money=mChatLog.Content.Money;
                                mMessageDialogue.CurrentTime=mChatLog.Pubtime;
                                mMessageDialogue.QueryType=1;
                                if(mChatLog.Content.IsBuyUser==1){

                                    mMessageDialogue.BuyUserId=TataApplication.getTicket().UserId;
                                }
                                mMessageDialogue.PayStatus=2;
                            }else{
                                mMessageDialogue.QueryType=0;

                            }
                                // The unread count is left to the pending write below.
                                Integer pendingCount = mMessageDialogue.NotSeeCount;
                                // This early write creates or refreshes the row with a zero delta,
                                // so the buy-time columns are stored at once. The same object
                                // stays in the pending list, and the final loop adds the saved
                                // count. Example: with a pending count of 2, the early write adds
                                // 0 and the final write adds 2, so the total rises by 2 only once.
                                mMessageDialogue.NotSeeCount = 0;
                                insertMessageDialogue(mMessageDialogue);
                                mMessageDialogue.NotSeeCount = pendingCount;
                        }

                        MessageDialogues.add(mMessageDialogue);
                    }
                }
            }
            // Writes each pending entry through insertMessageDialogue, which creates the row or
            // adds the entry's count to the stored NotSeeCount. When the batch has nothing new,
            // the list is empty and only the message inserts, if any, commit.
            for (int j = 0; j < MessageDialogues.size(); j++) {
                insertMessageDialogue(MessageDialogues.get(j));

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void updateChatLogArray(ArrayList<ChatLog> arrayList) {

        // Marks every given message with SeeFlag 2, a change the caller's objects keep after the
        // call, and writes them all in one transaction that commits at the end.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).SeeFlag = 2;
                updateChatLog(arrayList.get(i));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }


    }

    public void updateChatLog(ChatLog mChatLog) {
        // Updates by LogId alone, so every row with that LogId changes, including copies under
        // other owners and the extra rows creatChatLogRequset writes with the same LogId. SeeFlag
        // is always written. Content is written only when present, using the stored ContentString
        // when set and Content.toJson otherwise.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SeeFlag", mChatLog.SeeFlag);
        if (mChatLog.Content != null) {
            if (mChatLog.ContentString == null) {
                putValue(values, "Content", mChatLog.Content.toJson());
            } else {
                putValue(values, "Content", mChatLog.ContentString);
            }
        }
        db.update("ChatLog", values, "LogId=?",
                new String[]{String.valueOf(mChatLog.LogId)});
    }

    private void creatChatLogRequset(ChatLog mChatLog) {
        // Writes the extra rows for a request message, all reusing the original LogId and owner.
        // The first copies the message with FromUserId taken from Content.ToUserId. For
        // RequestType 0, a second Type 1 row goes from ToId to Content.ToUserId with RequsetText
        // as its text. Finally it upserts the conversation with Content.ToUserId as the opposite
        // user and a zero unread delta.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "LogId", mChatLog.LogId);
        values.put("ToUserId", mChatLog.ToId);
        // Sender and recipient here come from ToId and Content.ToUserId, not from the message's
        // own FromUserId.
        values.put("FromUserId", mChatLog.Content.ToUserId);
        values.put("OwnerUserId", mChatLog.OwnerUserId);
        values.put("Pubtime", mChatLog.Pubtime);
        putValue(values, "UserNick", mChatLog.UserNick);
        putValue(values, "Type", mChatLog.Type);
        values.put("SeeFlag", mChatLog.SeeFlag);
        values.put("IsRead", mChatLog.IsRead);

        if (mChatLog.Content != null) {
            if (mChatLog.ContentString != null) {
                putValue(values, "Content", mChatLog.ContentString);
            } else {
                putValue(values, "Content", mChatLog.Content.toJson());
            }
        }

        db.insert("ChatLog", null, values);



        // Content.Text is swapped for RequsetText only long enough to serialise the second row and
        // is then restored, so the caller's ChatContent ends unchanged; toJson runs on the shared
        // object, not on a copy.
        if(mChatLog.Content.RequestType==0){
            ContentValues values1 = new ContentValues();
            putValue(values1, "LogId", mChatLog.LogId);
            values1.put("ToUserId", mChatLog.Content.ToUserId);
            values1.put("FromUserId", mChatLog.ToId);
            values1.put("OwnerUserId", mChatLog.OwnerUserId);
            // One less than the request's Pubtime, so this row sorts just before it. Example: a
            // request at Pubtime 5000 gives this row 4999, which places it right before the copy
            // in the Pubtime-ordered reads.
            values1.put("Pubtime", mChatLog.Pubtime-1);
            putValue(values1, "UserNick", mChatLog.UserNick);
            putValue(values1, "Type", 1);
            values1.put("SeeFlag", mChatLog.SeeFlag);
            values1.put("IsRead", mChatLog.IsRead);
            String sText = mChatLog.Content.Text;
            mChatLog.Content.Text = mChatLog.Content.RequsetText;
            putValue(values1, "Content", mChatLog.Content.toJson());
            db.insert("ChatLog", null, values1);
            mChatLog.Content.Text = sText;
        }


        MessageDialogue mMessageDialogue = new MessageDialogue();
        mMessageDialogue.UserId = TataApplication
                .getTicket().UserId;
        // Keyed on Content.ToUserId rather than on the sender or ToId, so this conversation can
        // differ from the one insertLockChatLog updates for the same message.
        mMessageDialogue.OppositeId = mChatLog.Content.ToUserId;

        mMessageDialogue.NotSeeCount = 0;

        mMessageDialogue.OppositeNick = mChatLog.UserNick;
        mMessageDialogue.LastTime = mChatLog.Pubtime;
        mMessageDialogue.LastType = mChatLog.Type;

        if (mChatLog.Type == 1) {
            mMessageDialogue.LastContent = mChatLog.Content.Text;
        } else if (mChatLog.Type == 2) {
            mMessageDialogue.LastContent = "[图片]";
        } else if (mChatLog.Type == 3) {
            mMessageDialogue.LastContent = "[语音]";
        } else if(mChatLog.Type==12){
            mMessageDialogue.LastContent = "[视频]";
        }
        else if( mChatLog.Type==6)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==7)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==4)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }else if( mChatLog.Type==5)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==9)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==8)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==10)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        else if( mChatLog.Type==11)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }else if (mChatLog.Type ==14)
        {
            mMessageDialogue.LastContent = "[求视频]";
        }
        else if (mChatLog.Type ==15)
        {
            mMessageDialogue.LastContent = "[求照片]";
        }
        else if (mChatLog.Type ==17)
        {
            mMessageDialogue.LastContent = "[求照片]";
        }else if (mChatLog.Type ==16)
        {
            mMessageDialogue.LastContent = "[求照片]";
        }
        else if(mChatLog.Type==18)
        {
            mMessageDialogue.LastContent =  mChatLog.Content.Text;
        }
        insertMessageDialogue(mMessageDialogue);

    }

    /**
     * Inserts the message row. LogId goes through the Long filter, so a null or -10000 LogId is
     * left out of the INSERT, while ToUserId, FromUserId, OwnerUserId, Pubtime, SeeFlag and IsRead
     * are put directly. Content is stored as ContentString when that is set, otherwise as
     * Content.toJson, and not at all when Content is null.
     */
    private void creatChatLog(ChatLog mChatLog) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        putValue(values, "LogId", mChatLog.LogId);
        values.put("ToUserId", mChatLog.ToId);
        values.put("FromUserId", mChatLog.FromUserId);
        values.put("OwnerUserId", mChatLog.OwnerUserId);
        values.put("Pubtime", mChatLog.Pubtime);
        putValue(values, "UserNick", mChatLog.UserNick);
        putValue(values, "Type", mChatLog.Type);
        values.put("SeeFlag", mChatLog.SeeFlag);
        values.put("IsRead", mChatLog.IsRead);

        if (mChatLog.Content != null) {
            if (mChatLog.ContentString != null) {
                putValue(values, "Content", mChatLog.ContentString);
            } else {
                putValue(values, "Content", mChatLog.Content.toJson());
            }
        }
        db.insert("ChatLog", null, values);

    }

    public ArrayList<ChatLog> chatLogLockSeeFlagArrayList(int ToId,
                                                          int OppositeId, int OwnerUserId) {
        // Returns every message of the conversation for the owner whose SeeFlag is 0, with no
        // limit, ordered oldest first by the index-0 inserts.
        synchronized (mObject) {
            ArrayList<ChatLog> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select * from ChatLog where (( ToUserId="
                                    + ToId
                                    + " AND FromUserId="
                                    + OppositeId
                                    + " ) OR ( ToUserId="
                                    + OppositeId
                                    + " AND FromUserId="
                                    + ToId
                                    + ")) AND SeeFlag=0 "
                                    + " AND OwnerUserId="
                                    + OwnerUserId + " order by Pubtime DESC ", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    ChatLog mChatLog = new ChatLog();
                    mChatLog.LogId = cursor.getLong(cursor
                            .getColumnIndex("LogId"));
                     mChatLog.ToId = cursor.getInt(cursor
                     .getColumnIndex("ToUserId"));
                     mChatLog.FromUserId = cursor.getInt(cursor
                     .getColumnIndex("FromUserId"));
                    mChatLog.UserNick = cursor.getString(cursor
                            .getColumnIndex("UserNick"));
                    mChatLog.Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    mChatLog.Content = ChatContent.parseJson(cursor
                            .getString(cursor.getColumnIndex("Content")));
                    mChatLog.ContentString = cursor.getString(cursor
                            .getColumnIndex("Content"));
                    mChatLog.Pubtime = cursor.getLong(cursor
                            .getColumnIndex("Pubtime"));
                    mChatLog.IsRead = cursor.getInt(cursor
                            .getColumnIndex("IsRead"));

                    arrayList.add(0, mChatLog);
                }
                cursor.close();
            }
            return arrayList;
        }
    }

    public ArrayList<ChatLog> chatLogLockUpdateSeeFlagArrayList(int ToId,
                                                                int OppositeId, int OwnerUserId) {
        // Same conversation filter, but for SeeFlag 2. ToUserId and FromUserId are not mapped
        // here, so those fields of the returned logs are not filled from the row.
        synchronized (mObject) {
            ArrayList<ChatLog> arrayList = new ArrayList<>();
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select * from ChatLog where (( ToUserId="
                                    + ToId
                                    + " AND FromUserId="
                                    + OppositeId
                                    + " ) OR ( ToUserId="
                                    + OppositeId
                                    + " AND FromUserId="
                                    + ToId
                                    + ")) AND SeeFlag=2 "
                                    + " AND OwnerUserId="
                                    + OwnerUserId
                                    + " order by Pubtime DESC ",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    ChatLog mChatLog = new ChatLog();
                    mChatLog.LogId = cursor.getLong(cursor
                            .getColumnIndex("LogId"));
                    mChatLog.UserNick = cursor.getString(cursor
                            .getColumnIndex("UserNick"));
                    mChatLog.ContentString = cursor.getString(cursor
                            .getColumnIndex("Content"));
                    mChatLog.Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    mChatLog.Content = ChatContent.parseJson(cursor
                            .getString(cursor.getColumnIndex("Content")));
                    mChatLog.Pubtime = cursor.getLong(cursor
                            .getColumnIndex("Pubtime"));
                    mChatLog.IsRead = cursor.getInt(cursor
                            .getColumnIndex("IsRead"));
                    arrayList.add(0, mChatLog);
                }
                cursor.close();
            }
            return arrayList;
        }
    }

    public void updateChatLogLockSeeFlagArrayList(int ToId, int OppositeId,
                                                  int OwnerUserId) {
        // Sets SeeFlag to 1 on every message of the conversation whose flag has any other value,
        // one UPDATE per LogId while the select cursor is still open. No transaction wraps the
        // loop, so each update commits by itself. UpdateChatLogSeeFlag matches on LogId only, so
        // rows with the same LogId under other owners change too.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select LogId from ChatLog where (( ToUserId="
                                    + ToId
                                    + " AND FromUserId="
                                    + OppositeId
                                    + " ) OR ( ToUserId="
                                    + OppositeId
                                    + " AND FromUserId="
                                    + ToId
                                    + ")) AND  SeeFlag<>1 "
                                    + " AND OwnerUserId="
                                    + OwnerUserId + " order by Pubtime DESC ",
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only LogId is needed, because it is the only key UpdateChatLogSeeFlag uses.
                    ChatLog mChatLog = new ChatLog();
                    mChatLog.LogId = cursor.getLong(cursor
                            .getColumnIndex("LogId"));
                    UpdateChatLogSeeFlag(mChatLog);
                }
                cursor.close();
            }
        }

    }

    private void UpdateChatLogSeeFlag(ChatLog mChatLog) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SeeFlag", 1);
        db.update("ChatLog", values, "LogId=?",
                new String[]{String.valueOf(mChatLog.LogId)});
    }

    public void UpdateChatLogSeeRead(ChatLog mChatLog) {
        // Sets IsRead to 1 for every row with that LogId, without taking the lock; only LogId
        // needs to be set on the passed object.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IsRead", 1);
        db.update("ChatLog", values, "LogId=?",
                new String[]{String.valueOf(mChatLog.LogId)});
    }

    public void deleteLockMessageDialogue(MessageDialogue mMessageDialogue) {
        // Hides the conversation by setting IsDelete to 1 instead of removing the row, so its
        // unread count, buy data and DialogueId survive. The list queries skip it until
        // insertMessageDialogue or UpdateMessageDialogueInfor writes 2 again. Messages in ChatLog
        // are not touched.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("IsDelete",1);
            db.update("MessageDialogue", values, "OppositeId=? and UserId=?",
                    new String[]{String.valueOf(mMessageDialogue.OppositeId),
                            String.valueOf(mMessageDialogue.UserId)});

        }
    }

    public void deleteChatLog(long LogId, int OwnerUserId, int OppositeId) {
        // Deletes one message for this owner, then rebuilds the conversation preview from the
        // newest remaining message inside the same transaction, and posts an event when a message
        // is left.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("ChatLog",
                    "LogId=? and OwnerUserId=? ",
                    new String[]{String.valueOf(LogId),
                            String.valueOf(OwnerUserId)});

            // With Long.MAX_VALUE the LogId bound excludes nothing, so the query returns the
            // single latest remaining message by Pubtime.
            long ComeTime = Long.MAX_VALUE;
            Cursor cursor = db
                    .rawQuery(
                            "select * from ChatLog where (( ToUserId="
                                    + OwnerUserId
                                    + " AND FromUserId="
                                    + OppositeId
                                    + " ) OR ( ToUserId="
                                    + OppositeId
                                    + " AND FromUserId="
                                    + OwnerUserId
                                    + ")) AND LogId<"
                                    + ComeTime
                                    + " AND OwnerUserId="
                                    + OwnerUserId + " order by Pubtime DESC limit 1",
                            null);
            ChatLog mChatLog = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    mChatLog = new ChatLog();
                    mChatLog.LogId = cursor.getLong(cursor
                            .getColumnIndex("LogId"));
                    mChatLog.ToId = cursor.getInt(cursor
                            .getColumnIndex("ToUserId"));
                    mChatLog.FromUserId = cursor.getInt(cursor
                            .getColumnIndex("FromUserId"));
                    mChatLog.UserNick = cursor.getString(cursor
                            .getColumnIndex("UserNick"));
                    mChatLog.Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    mChatLog.Content = ChatContent.parseJson(cursor
                            .getString(cursor.getColumnIndex("Content")));
                    mChatLog.ContentString = cursor.getString(cursor
                            .getColumnIndex("Content"));
                    mChatLog.Pubtime = cursor.getLong(cursor
                            .getColumnIndex("Pubtime"));
                    mChatLog.IsRead = cursor.getInt(cursor
                            .getColumnIndex("IsRead"));
                }

            }
            cursor.close();
            // When a message is left, the conversation takes its LastTime, LastType and preview
            // from it with a zero unread delta, so the unread count stays. The upsert also resets
            // IsDelete to 2, so a hidden conversation reappears.
            if (mChatLog != null) {
                MessageDialogue mMessageDialogue = new MessageDialogue();
                mMessageDialogue.OppositeId = OppositeId;
                mMessageDialogue.UserId = OwnerUserId;
                mMessageDialogue.LastType = mChatLog.Type;

                // Zero leaves the stored unread count unchanged, because the upsert adds it rather
                // than assigning it.
                mMessageDialogue.NotSeeCount = 0;

                mMessageDialogue.LastTime = mChatLog.Pubtime;


                if (mChatLog.Type == 1) {
                    mMessageDialogue.LastContent = mChatLog.Content.Text;
                } else if (mChatLog.Type == 2) {
                    mMessageDialogue.LastContent = "[图片]";
                } else if (mChatLog.Type == 3) {
                    mMessageDialogue.LastContent = "[语音]";
                } else if(mChatLog.Type==12){
                    mMessageDialogue.LastContent = "[视频]";
                }
                else if( mChatLog.Type==6)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }else if( mChatLog.Type==7)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==4)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==5)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==9)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==8)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==10)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                else if( mChatLog.Type==11)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }else if (mChatLog.Type ==14)
                {
                    mMessageDialogue.LastContent = "[求视频]";
                }
                else if (mChatLog.Type ==15)
                {
                    mMessageDialogue.LastContent = "[求照片]";
                }
                else if (mChatLog.Type ==17)
                {
                    mMessageDialogue.LastContent = "[求照片]";
                }else if (mChatLog.Type ==16)
                {
                    mMessageDialogue.LastContent = "[求照片]";
                }
                else if(mChatLog.Type==18)
                {
                    mMessageDialogue.LastContent =  mChatLog.Content.Text;
                }
                insertMessageDialogue(mMessageDialogue);
                // The transaction is committed before the event is posted, so the database already
                // holds the deletion and the new preview when the event goes out.
                db.setTransactionSuccessful();
                db.endTransaction();

                // MessageDeleteEvent carries the opposite id and the new preview fields and is
                // posted through the default EventBus only on this branch. Deleting the last
                // message of a conversation sends no event and leaves the old preview in
                // MessageDialogue.
                MessageDeleteEvent messageDeleteEvent=new MessageDeleteEvent();
                messageDeleteEvent.OppositeId=OppositeId;
                messageDeleteEvent.LastTime=mMessageDialogue.LastTime;
                messageDeleteEvent.LastContent=mMessageDialogue.LastContent;
                messageDeleteEvent.LastType=mMessageDialogue.LastType;
                EventBus.getDefault().post(messageDeleteEvent);



            } else {
                // no chat log left: still commit the deletion and close the transaction
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        }

    }

    public void updateLockMessageDialoguePayTime(int UserId) {
        // Sets QueryType 0 on every conversation the owner has, moving them all out of the
        // QueryType 1 list and into the paged list; the buy columns stay as they are. The double
        // String.valueOf gives the same decimal string as a single call.
        synchronized (mObject) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("QueryType",0);
            db.update("MessageDialogue", values, "UserId=?",
                    new String[]{String.valueOf(String.valueOf(UserId))});
        }
    }

//---------------------------------------存储聊天记录End---------------------------------------------------

//---------------------------------------存储检测开关Start---------------------------------------------------
//---------------------------------------存储检测开关Start---------------------------------------------------

    public void insertLockStore(String StoreKey, String StoreValues) {
        // Upserts a key/value pair in FunctionStorage. When a row with the key has a positive Id,
        // its value is replaced; otherwise a new row is inserted.
        synchronized (mObject) {
            SQLiteDatabase db;
            db = dbOpenHelper.getWritableDatabase();

            long insertId = -1;

            // The key is bound as an argument, so any string, including one with quotes, can be
            // used as a key.
            Cursor cursor = db
                    .rawQuery("select Id from FunctionStorage where StoreKey=?",
                            new String[]{String.valueOf(StoreKey)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    insertId = cursor.getInt(0);
                }
                cursor.close();
            }

            if (insertId <= 0) {// 如果行记录id在数据库中不存在那么新建一行
                creatStore(StoreKey, StoreValues);
            }
            if (insertId > 0) {// 说明已经存在
                updateStore(StoreKey, StoreValues);
            }

        }

    }

    /**
     * Replaces the value in every row with that key. It takes no lock of its own and runs under
     * insertLockStore's lock.
     */
    private void updateStore(String StoreKey, String StoreValues) {
        SQLiteDatabase db;
        db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("StoreValues", StoreValues);
        db.update("FunctionStorage", values, "StoreKey=?",
                new String[]{String.valueOf(StoreKey)});
    }

    public String getLockStore(String StoreKey) {
        // Returns the value stored for the key, or null when no row has that key.
        synchronized (mObject) {
            String StoreValues = null;
            SQLiteDatabase db;
            db = dbOpenHelper.getWritableDatabase();

            Cursor cursor = db
                    .rawQuery(
                            "select StoreValues from FunctionStorage where StoreKey=? ",
                            new String[]{String.valueOf(StoreKey)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    StoreValues = cursor.getString(cursor
                            .getColumnIndex("StoreValues"));
                }
                cursor.close();
            }

            return StoreValues;
        }

    }

    private void creatStore(String StoreKey, String StoreValues) {
        // Locks mObject again. When insertLockStore calls it, the thread already owns the monitor,
        // and Java's reentrant locking lets it continue without blocking.
        synchronized (mObject) {
            SQLiteDatabase db;
            db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("StoreKey", StoreKey);
            values.put("StoreValues", StoreValues);
            db.insert("FunctionStorage", null, values);
        }
    }
}
