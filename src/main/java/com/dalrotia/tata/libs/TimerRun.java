/*
 * Posts a TimerMessageEvent on the default EventBus about once a second from a background thread
 * until stopped. isRun is the request flag: startTimer sets it and stopTimer clears it. isStart
 * stays true until the running thread actually leaves its loop, so isWaitStop reports a pending
 * stop while isStart reports a still-active thread. The fields are volatile so a stop set on
 * another thread is seen by the loop.
 */
package com.dalrotia.tata.libs;

import com.dalrotia.tata.libs.entity.TimerMessageEvent;

import de.greenrobot.event.EventBus;

public class TimerRun {
    private  static volatile boolean isRun=false;
    private  static volatile boolean isStart=false;
    public   static volatile Thread poolTimeThread;

    public static void startTimer() {
        if(isRun){
            return;
        }else{
            isRun=true;
            isStart=true;
            poolTimeThread=new Thread(new Runnable() {
              @Override
              public void run() {
                  // The loop also ends when poolTimeThread no longer refers to this thread, so an
                  // older thread left over from a restart stops instead of posting alongside the
                  // new one.
                  while(isRun && poolTimeThread == Thread.currentThread()) {
                      if (isRun) {
                          EventBus.getDefault().post(new TimerMessageEvent());
                          try {
                              Thread.sleep(1000);
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                      }else
                      {
                          isRun = false;
                          isStart=false;
                          return;
                      }
                  }
                  // Only the current thread clears isStart, so a stale thread that finishes late
                  // cannot mark a newer timer as stopped.
                  if (poolTimeThread == Thread.currentThread()) {
                      isStart = false;
                  }
              }
          });
        poolTimeThread.start();
        }

    }

    public    static boolean isStart(){
        return isStart;
    }

    public    static boolean isWaitStop(){
        if(isRun){
            return false;
        }else
        {
            return true;
        }

    }

    /**
     * Only clears the flag; the thread notices on its next loop check, up to about one sleep of
     * 1000 ms later.
     */
    public    static void stopTimer(){
         isRun=false;
    }


}
