/*
 * Contract for the connecting screen. The presenter gets its view through setView and handles
 * cancel, while the view can close itself, toggle logs and show the authorized-use dialog.
 */
package com.zalvidor.wave512.connecting

import com.zalvidor.wave512.activities.interfaces.LifecyclePresenter

interface ActivityConnectingContract {

  interface View
  {
    fun closeConnectingActivity()
    fun setLogsVisibility(visibility: Int)
    fun showAuthorizedUseDialog()
  }

  interface Presenter: LifecyclePresenter
  {
    fun setView(view: View)
    fun onCancelClicked()

  }
}
