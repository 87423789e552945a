package com.zalvidor.wave512.fragments

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.AdapterView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.adapters.AdapterMessages
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventPrivate
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

/**
 * Messages tab of the home pager: the senders of private texts not seen yet. Tapping a sender
 * opens the private screen with that sender, which marks their texts as seen.
 */
class FragmentHomeMessages : FragmentHomeListParent(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    private val unseenMessages = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent attaches this handler to the session in onCreate, so it is made first.
        handler = WtcWeakReferenceHandler(this, FragmentHomeMessages::class.java.simpleName)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.sendMessagesVisible()
        // Texts seen on another screen drop out of the list when the tab comes back.
        if (session.isConnected) {
            initializeDataList()
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // 906: the events changed, so the unseen texts may have too.
        if (msg.what == 906 && view != null) {
            initializeDataList()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val event = (adapter as AdapterMessages).getEvent(position)
        val bundle = Bundle().apply {
            putBoolean(EXTRA_TYPE, false)
            putString(EXTRA_NAME, event.endpointName ?: "")
            putString(EXTRA_USERNAME, event.username)
            putString(EXTRA_PHONE, event.phoneNumber)
            (event as? WSDKTextEventPrivate)?.userType?.let { putString(EXTRA_USER_TYPE, it.value) }
        }
        val fragment = FragmentEventEndpoint().apply { arguments = bundle }
        activityHome.launchFragment(fragment, "EVENT_ENDPOINT", true)
    }

    override fun getEventList(): ArrayList<Any> = unseenMessages

    override fun getEvents(): List<Any> = dataController.unseenMessages

    override fun getName(): String = resources.getString(R.string.missed_private_msgs)

    companion object {
        @JvmStatic
        fun newInstance(positionInPager: Int) = FragmentHomeMessages().apply {
            arguments = Bundle().apply { putInt(EXTRA_PAGER_POSITION, positionInPager) }
        }
    }
}
