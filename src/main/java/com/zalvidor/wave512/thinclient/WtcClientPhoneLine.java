/*
 * Represents one phone line number and forwards activation and outgoing calls to a shared line
 * manager and its call manager, holding the line's activation flag and current call. The manager
 * writes mIsActivated directly and sends requests through getStack, so state changes arrive from
 * the manager rather than from this class.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * WtcClientPhoneLine
 */
public class WtcClientPhoneLine
{
   private static final String TAG = WtcLog.TAG(WtcClientPhoneLine.class);
   
   private final WtcClientPhoneLineManager   mLineManager;
   private final WtcStack                    mStack;
   private final String                      mNumber;
   /**
    * Cleared by the manager when an activation request is sent and set from each line-status
    * reply, so it stays false until the first good status.
    */
   protected boolean                         mIsActivated;
   private WtcClientPhoneCall                mPhoneCall;


   protected WtcClientPhoneLine(
      WtcStack stack,
      WtcClientPhoneLineManager lineManager,
      String number)
   {
      if(stack == null)
      {
         throw new IllegalArgumentException("stack cannot be null");
      }
      if(lineManager == null)
      {
         throw new IllegalArgumentException("lineManager cannot be null");
      }
      // The number is the key in the manager's line table, so a null or empty value is rejected
      // here.
      if(WtcString.isNullOrEmpty(number)) 
      {
         throw new IllegalArgumentException("number cannot be null/\"\"");
      }
      mStack = stack; 
      mLineManager = lineManager;
      mNumber = number;
   }



   @Override public String toString()
   {
      StringBuffer sb = new StringBuffer()
         .append('{')
         .append("number=").append(WtcString.quote(mNumber))
         .append(", activated=").append(mIsActivated)
         .append('}')
         ;
      return sb.toString();
   }


   protected WtcStack getStack()
   {
      return mStack;
   }


   public String getNumber()
   {
      return mNumber;
   }


   public boolean getIsActivated()
   {
      return mIsActivated;
   }


   public WtcClientPhoneCall getPhoneCall()
   {
      return mPhoneCall;
   }


   protected void setPhoneCall(WtcClientPhoneCall phoneCall)
   {
      mPhoneCall = phoneCall;
   }


   /**
    * @return null if an error occurred and the line was not activated.
    */
   public Integer activate(boolean on)
   {
      // Delegates to the manager, which throws UnsupportedOperationException when on is false.
      return mLineManager.activate(this, on);
   }


   public Integer callEndpoint( String remoteEndpointId, String remoteName)
   {
      // Type 1 marks the target as an endpoint id; callNumber passes type 2 for a dialed number.
      return call(
         (byte) 1,
         remoteEndpointId,
         remoteName);
   }


   public Integer callNumber( String remoteNumber, String remoteName)
   {
      return call(
         (byte) 2,
         remoteNumber,
         remoteName);
   }


   protected Integer call(
      byte callType,
      String remoteNumberOrEndpointId,
      String remoteName)
   {
      WtcClientPhoneCallManager callManager = mLineManager.getPhoneCallManager();
      // Returns null without placing a call when the client has no call manager.
      return (callManager == null) ? null : callManager.call(
         this,
         callType,
         remoteNumberOrEndpointId,
         remoteName);
   }


}
