/*
 * Builds the JPush tag set from the logged-in ticket, the channel field and the app version code,
 * then sends it with the alias. TataApplication hands out the instance through getJpushTags. The
 * set is rebuilt on every Save, and the callback retries through the handler for two specific
 * result codes by re-running Save after a delay. The fields and the set are shared between Save
 * and the retry runnable.
 */
package com.dalrotia.tata.libs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalrotia.tata.libs.utils.Utility;

import java.util.HashSet;
import java.util.Set;

/**
 * 极光推送，设置标签
 */

public class JPushTags {
    public Context context ;
    public  String Alias ;
    public  String UserId ;
    public  String Chenal ;
    public  String City ;
  public Handler mhHandler ;
 public    Set<String> set ;
    /**
     * The handler decides which thread runs TimeScocket. Retries posted to it call Save on that
     * handler's looper thread.
     */
    public JPushTags(Context context,Handler handler){
        this.context=context;
        this.mhHandler=handler;
        set = new HashSet<String>();
    }


    public  static  JPushTags getJpushTags(Activity activity){
        TataApplication application = (TataApplication) activity.getApplication();
        return application.initJpushTag();
    }
    /**
     * Save rebuilds the tags from the ticket, not from this field, so the UserId tag disappears
     * only once the ticket has no UserId.
     */
    public void clearALL() {
        UserId = null;
        Save();
    }


    public void Save() {

        // The set is emptied first so that tags from an earlier ticket, such as an old City, are
        // not sent again.
        set.clear();
        if (TataApplication.getTicket()!= null) {

            if (TataApplication.getTicket().City != null)
                set.add("City" + TataApplication.getTicket().City);
            // For example, Gender "女" yields the tags "女" and "redgirl", while any other non-null
            // value, such as "男", yields that value and "redboy".
            if (TataApplication.getTicket().Gender != null){
               set.add(TataApplication.getTicket().Gender);
                if( TataApplication.getTicket().Gender.equals("女"))
                    set.add("redgirl");
                else set.add("redboy");
            }
            if (TataApplication.getTicket().UserId != null)
                set.add("UserId" + TataApplication.getTicket().UserId);
        }
       if (Chenal != null)
            set.add(Chenal);

        // This tag is added unconditionally, so the set is never empty, even with no ticket and no
        // channel.
        set.add("Version" + Utility.getVersionCode());

        // 调用JPush API设置Tag
        JPushInterface.setAliasAndTags(context, Alias, set, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                System.out.println(i + "                                jpush tag");
                // Any pending retry is cancelled first, so at most one retry is ever queued.
                mhHandler.removeCallbacks(TimeScocket);
                // Only codes 6002 and 6011 reschedule. Every other code ends the loop, but these
                // two keep retrying for as long as they come back.
                if (i == 6002)   // 等待6秒再次设置
                {

                    mhHandler.postDelayed(TimeScocket, 6000);
                } else if (i == 6011)  // 等待3秒再次设置
                {
                    mhHandler.postDelayed(TimeScocket, 3000);
                }
            }
        });
        // This runs as soon as the request is issued and does not wait for the callback.
        JPushInterface.resumePush(context); //可能会处于停止状态，调用恢复推送
    }

      Runnable TimeScocket=new Runnable() {
        @Override
        public void run() {
             Save();
         }
     };


}
