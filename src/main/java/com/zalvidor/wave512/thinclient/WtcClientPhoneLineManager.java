/*
 * Owns the set of phone lines created from the client's line numbers, sends line activation
 * requests and reacts to the protocol's replies. activate sends a set-active request through the
 * line's stack and records the transaction id against the line number. onPhoneLinesSetActive
 * consumes that record and, on success or error code 26, schedules a ReactivationTimerTask that
 * calls activate again after the configured interval. onPhoneLineStatus sets the line's activation
 * flag, cancelling the pending task on success and rescheduling on error 26, so attempts repeat
 * until a good status arrives or reset stops the timer. Specific listener callbacks run first; the
 * generic callback runs only when they return false.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * WtcClientPhoneLineManager
 */
public class WtcClientPhoneLineManager
{
   private static final String TAG = WtcLog.TAG(WtcClientPhoneLineManager.class);
   
   public static final int REACTIVATE_INTERVAL_SECONDS_DEFAULT = 30;
   
   private final WtcClient             mClient;
   private final WtcClientListener     mListener;
   /**
    * Guards the timer, the interval and both tables; synchronized blocks nest on it without
    * deadlock because Java monitors are reentrant.
    */
   private final Object                mSyncLock = new Object();
   /**
    * Keeps the construction order of numbers for index lookups, while mPhoneLines maps each number
    * to its line; a duplicate number adds a second vector entry, but the table keeps only the last
    * line object.
    */
   private final Vector                mPhoneLineNumbers = new Vector();
   private final Hashtable             mPhoneLines = new Hashtable();
   /**
    * Created only in the constructor and nulled by reset, so after reset this manager can no
    * longer schedule reactivations.
    */
   private Timer                       mReactivationTimer;
   private int                         mReactivateIntervalSeconds = REACTIVATE_INTERVAL_SECONDS_DEFAULT;
   /**
    * Maps each pending set-active transaction id to the line number it was sent for; an entry is
    * removed when its reply arrives or on reset.
    */
   private final Hashtable             mLineActivationTransactionIdToPhoneLine = new Hashtable();
   /**
    * Holds at most one task per line, keyed by the line object; a task stays here after it has run
    * until the next start or cancel for that line.
    */
   private final Hashtable             mReactivationTimerTasks = new Hashtable();

   
   protected WtcClientPhoneLineManager(
      WtcClient client,
      WtcClientListener listener,
      WtcStack stack,
      WtcpStringList phoneLineNumbers)
   {
      if(client == null)
      {
         throw new IllegalArgumentException( "client cannot be null");
      }
      if(listener == null)
      {
         throw new IllegalArgumentException( "listener cannot be null");
      }
      if(stack == null)
      {
         throw new IllegalArgumentException( "stack cannot be null");
      }
      if(phoneLineNumbers == null)
      {
         throw new IllegalArgumentException( "phoneLineNumbers cannot be null");
      }
      mClient = client;
      mListener = listener;
      mReactivationTimer = new Timer();
      Enumeration enumerator = phoneLineNumbers.elements();
      while(enumerator.hasMoreElements())
      {
         String phoneLineNumber = (String)enumerator.nextElement();
         mPhoneLineNumbers.addElement(phoneLineNumber);
         WtcClientPhoneLine phoneLine = new WtcClientPhoneLine( stack, this, phoneLineNumber);
         mPhoneLines.put(phoneLineNumber, phoneLine);
      }
   }


   protected void reset()
   {
      WtcLog.info( TAG, "+reset()");

      synchronized(mSyncLock)
      {
         if(mReactivationTimer != null)
         {
            // Timer.cancel drops all scheduled tasks and ends the timer thread, so clearing the
            // task table afterwards only discards stale references.
            mReactivationTimer.cancel();
            mReactivationTimer = null;
         }
         mReactivationTimerTasks.clear();
         mLineActivationTransactionIdToPhoneLine.clear();
      }

      WtcLog.info( TAG, "-reset()");
   }
   

   public WtcClientPhoneCallManager getPhoneCallManager()
   {
      return mClient.getPhoneCallManager();
   }


   public Enumeration getPhoneLineNumbers()
   {
      return mPhoneLineNumbers.elements();
   }


   public int getPhoneLineCount()
   {
      return mPhoneLineNumbers.size();
   }


   public WtcClientPhoneLine getPhoneLine(int index)
   {
      synchronized( mSyncLock)
      {
         WtcClientPhoneLine phoneLine = null;
         // An index outside 0..count-1 returns null instead of throwing.
         if(index >= 0 && index < mPhoneLineNumbers.size())
         {
            String phoneLineNumber = (String)mPhoneLineNumbers.elementAt(index);
            if(phoneLineNumber != null)
            {
               phoneLine = getPhoneLine( phoneLineNumber);
            }
         }
         return phoneLine;
      }
   }


   public WtcClientPhoneLine getPhoneLine(String phoneLineNumber)
   {
      synchronized( mSyncLock)
      {
         return (mPhoneLines == null)
            ? null
            : (WtcClientPhoneLine)mPhoneLines.get(phoneLineNumber);
      }
   }


   public void setReactivateIntervalSeconds(int intervalSeconds)
   {
      synchronized(mSyncLock)
      {
         // Affects only tasks scheduled afterwards; zero or a negative value turns off new
         // reactivations.
         mReactivateIntervalSeconds = intervalSeconds;
      }
   }


   protected void reactivationTimerStart(WtcClientPhoneLine phoneLine)
   {
      WtcLog.info( TAG, "+reactivationTimerStart(phoneLine=" + phoneLine + ")", WtcLog.LOG_CATEGORIES.DATA);

      synchronized(mSyncLock)
      {
         // With an interval of zero or less, nothing is scheduled and any existing task for the
         // line is left in place.
         if(mReactivateIntervalSeconds > 0)
         {
            // Cancelling first keeps one pending task per line; on a line's first start this logs
            // the "returned null" warning because no task exists yet.
            reactivationTimerCancel( phoneLine);
            if(mReactivationTimer != null)
            {
               ReactivationTimerTask task = new ReactivationTimerTask( phoneLine);
               mReactivationTimerTasks.put( phoneLine, task);
               // For example, the default of 30 seconds becomes a single 30000 ms delay; the task
               // runs once and is scheduled again only by later replies.
               int milliseconds = mReactivateIntervalSeconds * 1000;
               WtcLog.warn( TAG, "reactivationTimerStart: +mReactivationTimer.schedule(task, " + milliseconds + ")", WtcLog.LOG_CATEGORIES.DATA);
               mReactivationTimer.schedule( task, milliseconds);
               WtcLog.warn( TAG, "reactivationTimerStart: -mReactivationTimer.schedule(task, " + milliseconds + ")", WtcLog.LOG_CATEGORIES.DATA);
            }
         }
      }

      WtcLog.info( TAG, "-reactivationTimerStart(phoneLine=" + phoneLine + ")", WtcLog.LOG_CATEGORIES.DATA);
   }


   protected void reactivationTimerCancel(WtcClientPhoneLine phoneLine)
   {
      WtcLog.info( TAG, "+reactivationTimerCancel(phoneLine=" + phoneLine + ")", WtcLog.LOG_CATEGORIES.DATA);

      synchronized(mSyncLock)
      {
         ReactivationTimerTask task = (ReactivationTimerTask)mReactivationTimerTasks.remove( phoneLine);
         if(task != null)
         {
            WtcLog.warn( TAG, "reactivationTimerCancel: +task.cancel()");
            task.cancel();
            WtcLog.warn( TAG, "reactivationTimerCancel: -task.cancel()");
         }
         else
         {
            WtcLog.warn( TAG, "mReactivationTimerTasks.remove(" + phoneLine + ") returned null!", WtcLog.LOG_CATEGORIES.DATA);
         }
      }

      WtcLog.info( TAG, "-reactivationTimerCancel(phoneLine=" + phoneLine + ")", WtcLog.LOG_CATEGORIES.DATA);
   }


   public Integer activate(String[] phoneLines)
   {
      // Only the first number is used; an empty array throws ArrayIndexOutOfBoundsException, and
      // an unknown number yields null.
      String phoneLineNumber = phoneLines[0];
      WtcClientPhoneLine phoneLine = getPhoneLine(phoneLineNumber);
      return (phoneLine == null) ? null : activate(phoneLine, true);
   }


   public Integer activate(WtcpStringList phoneLines)
   {
      String phoneLineNumber = (String)phoneLines.elementAt(0);
      WtcClientPhoneLine phoneLine = getPhoneLine(phoneLineNumber);
      // Goes through the line, which calls back into activate(line, true), so the result matches
      // the array overload; only the first element is read.
      return (phoneLine == null) ? null : phoneLine.activate(true);
   }


   /**
    * @return null if an error occurred and the line was not activated.
    */
   public Integer activate(WtcClientPhoneLine phoneLine, boolean on)
   {
      Integer transactionId = null;
      try
      {  
         WtcLog.info( TAG, "+activate(phoneLine=" + phoneLine + ", on=" + on + ")", WtcLog.LOG_CATEGORIES.DATA);

         // Cleared before sending, so getIsActivated reports false while the request is pending,
         // and it stays false if sending fails or deactivation is refused below.
         phoneLine.mIsActivated = false;
         if(on)
         {
            String phoneLineNumber = phoneLine.getNumber();
            transactionId = phoneLine.getStack().sendPhoneLineSetActive(phoneLineNumber);
            // A null id from the stack means nothing was recorded; no mapping is stored and null
            // is returned.
            if(transactionId != null)
            {
               synchronized(mSyncLock)
               {
                  mLineActivationTransactionIdToPhoneLine.put(
                     transactionId,
                     phoneLineNumber);
               }
            }
         }
         else
         {
            // TODO: activate(.., false) -- How to implement this?
            throw new UnsupportedOperationException("phone line deactivation is currently not supported");
         }
      }
      finally
      {
         // Runs even when an exception escapes, so the exit log always pairs with the entry log.
         WtcLog.info( TAG, "-activate(phoneLine=" + phoneLine + ", on=" + on + "); return " + transactionId, WtcLog.LOG_CATEGORIES.DATA);
      }
      
      return transactionId;
   }


   protected void onPhoneLinesSetActive(
      WtcpControlHeader controlHeader,
      WtcpErrorCode errorCode)
   {
      String signature = "onPhoneLinesSetActive(..., errorCode=" + errorCode + ")";
      boolean isOK = errorCode.isOK();
      try
      {
         if(isOK)
         {
            WtcLog.info( TAG, "+" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         else
         {
            WtcLog.warn( TAG, "+" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         // The reply is matched by the transaction id echoed in its control header; a reply
         // carrying id 7 finds the number stored when activate received 7.
         Integer transactionId = new Integer(controlHeader.transactionIDAndContinuationBit.getTransactionId());
         WtcClientPhoneLine phoneLine;
         synchronized( mSyncLock)
         {
            // Removing instead of reading means a second reply with the same id finds no line and
            // reaches only the generic listener callback.
            String phoneLineNumber = (String)mLineActivationTransactionIdToPhoneLine.remove(transactionId);
            // unknown transaction id: Hashtable.get(null) would throw
            phoneLine = (phoneLineNumber == null) ? null : getPhoneLine(phoneLineNumber);
         }
   
         boolean handled = false;
         if(phoneLine != null)
         {
            // A success reply or error code 26 schedules a retry, and any other error leaves the
            // line without a timer; the activation flag is not set here, only in
            // onPhoneLineStatus.
            if(errorCode.isOK() || errorCode.getErrorCode() == 26)
            {
               reactivationTimerStart(phoneLine);
         }
   
            if(mListener != null)
            {
               handled = mListener.onPhoneLineActivating(
                  mClient,
                  controlHeader.getOpType(),
                  controlHeader.transactionIDAndContinuationBit.getContinuationBit(),
                  phoneLine, 
                  errorCode);
            }
         }
         else
         {
            WtcLog.warn( TAG, "mLineActivationTransactionIdToPhoneLine.remove(" + transactionId + ") returned null!", WtcLog.LOG_CATEGORIES.DATA);
         }
   
         // The generic callback also runs for unknown transaction ids, since handled stays false
         // in that case.
         if( handled == false && mListener != null)
         {
            mListener.onPhoneLineSetActive(
               mClient,
               controlHeader.getOpType(),
               controlHeader.transactionIDAndContinuationBit.getContinuationBit(),
               errorCode);
         }
      }
      finally
      {
         if(isOK)
         {
            WtcLog.info( TAG, "-" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         else
         {
            WtcLog.warn( TAG, "-" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
      }
   }


   protected void onPhoneLineStatus(
      WtcpControlHeader controlHeader,
      String phoneLineNumber,
      WtcpErrorCode errorCode)
   {
      String signature = "onPhoneLineStatus(..., phoneLineNumber=" + WtcString.quote(phoneLineNumber) + ", errorCode=" + errorCode + ")";
      boolean isOK = errorCode.isOK();
      try
      {
         if(isOK)
         {
            WtcLog.info( TAG, "+" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         else
         {
            WtcLog.warn( TAG, "+" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         // An unknown number skips the line updates but still reaches the generic listener.
         WtcClientPhoneLine phoneLine = getPhoneLine( phoneLineNumber);
         boolean handled = false;
         if(phoneLine != null)
         {
            // The status reply is the only place the flag becomes true; any error clears it.
            phoneLine.mIsActivated = isOK;
            if(isOK)
            {
               // A good status ends the retry cycle that onPhoneLinesSetActive started.
               reactivationTimerCancel( phoneLine);
               if(mListener != null)
               {
                  handled = mListener.onPhoneLineActivated(mClient, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getContinuationBit(), phoneLine);
               }
            }
            else
            {
               // Error 26 schedules another activation attempt; other errors leave the line
               // inactive with no retry.
               if(errorCode.getErrorCode() == 26)
               {
                  reactivationTimerStart(phoneLine);
               }
               if(mListener != null)
               {
                  handled = mListener.onPhoneLineDeactivated(mClient, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getContinuationBit(), phoneLine, errorCode);
               }
            }
         }
         if( handled == false && mListener != null)
         {
            mListener.onPhoneLineStatus(mClient, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getContinuationBit(), phoneLineNumber, errorCode);
         }
      }
      finally
      {
         if(isOK)
         {
            WtcLog.info( TAG, "-" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
         else
         {
            WtcLog.warn( TAG, "-" + signature, WtcLog.LOG_CATEGORIES.DATA);
         }
      }
   }



   /**
    * Runs on the manager's Timer thread and sends a new activation for its line when the interval
    * elapses.
    */
   private static class ReactivationTimerTask extends TimerTask
   {
      private static final String TAG = WtcLog.TAG(ReactivationTimerTask.class);
      
      private final WtcClientPhoneLine   mPhoneLine;


      public ReactivationTimerTask(WtcClientPhoneLine phoneLine)
      {
         mPhoneLine = phoneLine;
      }


      public void run()
      {
         WtcLog.info( TAG, "+run()");

         // Catching here keeps an exception from leaving run, which would end the Timer thread and
         // cancel every other line's pending task.
         try
         {
            mPhoneLine.activate(true);
         }
         catch(Exception ex)
         {
            WtcLog.error( TAG, "run: EXCEPTION", ex, WtcLog.LOG_CATEGORIES.DATA);
         }

         WtcLog.info( TAG, "-run()");
      }
   }

}
