/*
 * Holds singleton audio state and reads two values from the native processing library. getState
 * maps one source value to a state from 0 to 4 and reports 0 whenever enabledFlag is 0; isLimited
 * compares another source value against maxLevel. getInstance creates the single instance lazily
 * with double-checked locking on a volatile field, and the constructor and clone both refuse to
 * make a second one.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;

public final class SXFIAudioMgr {
   public VolumeObserver soundEffects;
   public AudioManager audioManager;
   public int volumeUp;
   public int volumeDown;
   public int currentLevel;
   public StreamBufferManager settings;
   public int volumeStep;
   public int volumeMax;
   public int volumeMin;
   public int maxLevel;
   public boolean muted;
   public int enabledFlag;
   public final Handler mainHandler;
   public final AudioBufferTrackerRunnable observer;
   public boolean paused;
   public boolean released;
   public long lastChangeTime;
   public HandlerThread handlerThread;
   public Context context;
   public Handler handler;
   public int[] levelValues;
   public static volatile SXFIAudioMgr instance;

   public final int getState() {
      int[] sourceValue = {-1};
      SXFIProcessLib.getSourceInt(4112, sourceValue);
      int state;
      // Example: 4115 gives state 3, while any value outside 4113 to 4116, including the initial
      // -1, gives 0.
      switch(sourceValue[0]) {
      case 4113:
         state = 1;
         break;
      case 4114:
         state = 2;
         break;
      case 4115:
         state = 3;
         break;
      case 4116:
         state = 4;
         break;
      default:
         state = 0;
         break;
      }

      if(this.enabledFlag == 0) {
         return 0;
      }

      return state;
   }

   public final boolean isLimited() {
      int[] limitValue = {-1};
      SXFIProcessLib.getSourceInt(4117, limitValue);
      // With the default maxLevel of 4, a source value of 3 or below counts as limited, and so
      // does the initial -1.
      return limitValue[0] < this.maxLevel;
   }

   public static SXFIAudioMgr getInstance() {
      if(instance == null) {
         synchronized(SXFIAudioMgr.class) {
            if(instance == null) {
               SXFIAudioMgr mgr = new SXFIAudioMgr();
               // maxLevel and levelValues are set before the volatile write to instance, so any
               // thread that sees the instance also sees them.
               mgr.maxLevel = 4;
               mgr.levelValues = new int[4];
               instance = mgr;
            }
         }
      }

      return instance;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

   public SXFIAudioMgr() {
      this.volumeUp = 0;
      this.volumeDown = 0;
      this.volumeStep = 0;
      this.volumeMin = 0;
      this.volumeMax = 0;
      this.muted = false;
      this.enabledFlag = 0;
      // The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
      // that thread must have one.
      this.mainHandler = new Handler();
      this.paused = false;
      this.released = false;
      this.lastChangeTime = -1L;
      this.observer = new AudioBufferTrackerRunnable(1, this);
      if(instance != null) {
         throw new RuntimeException("Use getInstance() method to get the singleton instance.");
      }
   }
}
