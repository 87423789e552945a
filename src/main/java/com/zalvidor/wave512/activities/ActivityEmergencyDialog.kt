package com.zalvidor.wave512.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.views.EmergencyDialogManager
import javax.inject.Inject

/**
 * ActivityEmergencyDialog will display an alert dialog telling the user if an emergency is being
 * initiated or if a default emergency group has to be selected.
 *
 */
class ActivityEmergencyDialog :
    AppCompatActivity(),
    ChannelManager.OnChannelActivationStateUpdatedListener,
    EmergencyDialogManager.EmergencyDialogUpdateListener {
   companion object {
      const val GROUP_EXTRA = "com.zalvidor.wave512.emergency_group"
      const val SELECT_GROUP_EXTRA = "com.zalvidor.wave512.select_new_group"
   }

   enum class EmergencyDialogType {
      INITIATE_EMERGENCY,
      SELECT_EMERGENCY_GROUP,
      NONE
   }

   @Inject lateinit var emergencyManager: EmergencyManager
   @Inject
   lateinit var emergencyDialogManager: EmergencyDialogManager
   @Inject lateinit var sessionManager: SessionManager

   var dialog: AlertDialog? = null
   /**
    * Read from emergencyDialogManager on first access only, so the dialog type stays fixed for
    * this activity's lifetime even if the manager's current type changes later.
    */
   private val type: EmergencyDialogType? by lazy {
      emergencyDialogManager.currentDialogType
   }
   private var group: WSDKGroupModel? = null
   private var showGroupSelect = false
   private var contentDescription: String? = null

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      // Setup the dagger component
      (application as ApplicationWave).component.inject(this)
      // register for channel deactivation, which ends the emergency shown by this dialog
      (application as ApplicationWave).channelManager.addChannelsActivatedListener(this)
      // Losing the session, whether it is being restored or is signed out, ends the dialog through
      // onDisconnected.
      val sessionListener = object : SessionManager.SessionManagerListener {
         override fun onRestoringSession() {
            onDisconnected();
         }

         override fun onSigningOut() {

         }

         override fun onSignedOut(
            signOutReason: SignOutReason,
            administrativeContact: String?,
            deviceId: String?,
         ) {
            onDisconnected()
         }

         override fun onSigningIn() {

         }

         override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {

         }
      }
      // The session listener is active only between onStart and onStop, so session events never
      // reach a stopped activity.
      lifecycle.addObserver(object : DefaultLifecycleObserver{
         override fun onStart(owner: LifecycleOwner) {
            Log.d("On Start")
            sessionManager.addListener(sessionListener)
         }

         override fun onStop(owner: LifecycleOwner) {
            sessionManager.removeListener(sessionListener)
            Log.d("OnStop")
         }
      })
   }

   /**
    * Called when the activity is starting. Specializes on what type of dialog to display and
    * sets up the data.
    */
   override fun onStart() {
      super.onStart()
      // create the dialog
      if (dialog == null) {
         // The dialog is built only while none exists, so a restart after onStop keeps the dialog
         // already shown and registers the update listener once.
         val builder = AlertDialog.Builder(this)
         // Not cancelable, so only the dialog buttons or a call to dismissDialog can close it.
         builder.setCancelable(false)

         when (type) {
            EmergencyDialogType.INITIATE_EMERGENCY -> {
               // Only this type sets group; onResume and the channel deactivation check rely on
               // it.
               this.group = intent.getParcelableExtra(GROUP_EXTRA)
               builder.setTitle(getString(R.string.emergency_dialog_initiate_title))

               val emergencyInitiatedText = emergencyDialogManager.emergencyInitiatedText
               contentDescription = emergencyInitiatedText.toString()
               builder.setMessage(emergencyInitiatedText)
               builder.setNegativeButton(R.string.cancel) { _, _ ->
                  Log.d("Emergency Dialog Cancel button clicked")
                  emergencyDialogManager.onEmergencyInitiationCancelled()
                  dismissDialog()
               }
            }

            EmergencyDialogType.SELECT_EMERGENCY_GROUP -> {
               // A missing extra counts as 0 groups, which gives the OK button and no group
               // selection.
               val newGroups = intent.getIntExtra(SELECT_GROUP_EXTRA, 0)
               showGroupSelect = newGroups > 1

               // 0 or 1 groups leave nothing to choose from, so the group dialog is not needed
               val profileString =
                  if (newGroups == 0 || newGroups == 1)
                     R.string.emergency_dialog_button_ok
                  else
                     R.string.emergency_dialog_button_proceed

               contentDescription = getString(R.string.emergency_dialog_select_default_channel)
               builder.setMessage(contentDescription)
               builder.setPositiveButton(profileString) { _, _ ->
                  Log.d("Emergency Dialog Positive button clicked")
                  emergencyDialogManager.onShowEmergencyChannelsClosed()
                  dismissDialog()
               }
            }
            // NONE and a null type both leave no dialog to build, so the activity fails here.
            EmergencyDialogType.NONE -> throw IllegalArgumentException(
               "Invalid Emergency Dialog Type")
            else                     -> throw IllegalArgumentException(
               "Invalid Emergency Dialog Type")
         }
         dialog = builder.create()
         dialog?.let { alertDialog ->
            alertDialog.setOnShowListener {
               val messageView = alertDialog.findViewById<TextView?>(android.R.id.message)
               messageView?.contentDescription = contentDescription
            }

            alertDialog.show()
         }
         // register to get updates from EmergencyDialogManager
         emergencyDialogManager.setEmergencyDialogUpdateListener(this)
      }
   }

   /**
    * Called when the activity resumes. Dismisses the dialog if it is out of sync with the
    * emergency state and registers the channel select receiver.
    */
   override fun onResume() {
      super.onResume()
      when (type) {
         EmergencyDialogType.INITIATE_EMERGENCY -> {
            // make sure the current state is in sync with the local emergency states
            val emergencyId = group!!.identifier
            // The dialog is dismissed if the emergency is already local or the manager no longer
            // shows it, so a resumed activity never shows a stale dialog.
            if (emergencyManager.isInLocalEmergency(emergencyId)) {
               dismissDialog()
            }
            else if (!emergencyDialogManager.isShowing) {
               dismissDialog()
            }
         }
         else -> Unit
      }

      // set a high priority so this receiver gets the channel select broadcasts first
      val filter = IntentFilter().apply {
         addAction("com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL")
         addAction("com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL")
         // The high priority lets this receiver see the ordered channel select broadcasts before
         // lower priority receivers.
         priority = 999
      }
      // Registered in onResume and unregistered in onPause, so the two calls always come in pairs.
      // The channel select broadcasts come from this app, so the receiver is not exported.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(selectChannelReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
      } else {
         registerReceiver(selectChannelReceiver, filter)
      }
   }

   /**
    * Broadcast Receiver that consumes channel select broadcasts sent from this process while
    * the dialog is shown, to prevent changing channels.
    */
   private val selectChannelReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
         // don't send this click into the views.
         if (Binder.getCallingUid() == Process.myUid()) {
            abortBroadcast()
         }
      }
   }

   /**
    * Called when the activity is not interacting with the user. Make sure the broadcast receiver gets
    * unregistered.
    */
   override fun onPause() {
      super.onPause()

      unregisterReceiver(selectChannelReceiver)
   }

   /**
    * Called when the activity is being destroyed. Prevent any leaks by clearing the
    * emergency dialog manager and channel manager listeners.
    */
   override fun onDestroy() {
      super.onDestroy()
      emergencyDialogManager.clearEmergencyDialogUpdateListener()
      (application as ApplicationWave).channelManager.removeChannelsActivatedListener(this)
      dialog?.dismiss()
   }

   /**
    * Dismisses the current dialog and kills the activity.
    */
   override fun dismissDialog() {
      Log.d("onDialogDismissed()")

      // The result and finish() run in the dismiss listener, after the dialog has closed. The
      // listener clears itself and sets dialog to null, so later calls do nothing. If dialog is
      // already null, this call neither sets a result nor finishes.
      dialog?.setOnDismissListener {
         dialog?.setOnDismissListener(null)
         dialog = null

         // 37 asks the caller to show the group selection
         setResult(
            if (showGroupSelect) {
               // The result is 37 only when the intent reported more than one group; otherwise it
               // is RESULT_OK.
               37
            } else {
               RESULT_OK
            }
         )

         finish()
      }
      dialog?.dismiss()
   }

   /**
    * EmergencyDialogUpdateListener method to set the current time for an initiated emergency.
    */
   override fun setTimerText(text: Spanned) {
      // This replaces only the visible text; the content description set on show keeps the
      // original message.
      dialog?.findViewById<TextView?>(android.R.id.message)?.text = text
   }

   /**
    * EmergencyDialogUpdateListener method that is called when the current emergency is finished.
    */
   override fun onTimerFinish() {
      dismissDialog()
   }

   /**
    * OnChannelActivationStateUpdatedListener
    */
   override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>,
      deactivatedChannels: List<Channel>) {
      // check if the current alert group was deactivated, which indicates the emergency is over
      val currentChannel = deactivatedChannels.find {
         it.channelId() == group?.identifier
      }
      if (currentChannel != null) {
         Log.i("onChannelsActivated: current emergency channel deactivated")
         // The emergency is marked as dismissed early before the dialog closes.
         type?.let { emergencyDialogManager.setEmergencyDismissedEarly(it) }
         dismissDialog()
      }
   }

   /**
    * Called when the session is lost. Marks the emergency as dismissed early and kills the activity.
    */
   private fun onDisconnected() {
      type?.let { emergencyDialogManager.setEmergencyDismissedEarly(it) }
      dismissDialog()
   }

}
