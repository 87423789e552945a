/*
 * Lists the callbacks the activity hosting AuthorizedUseDialog must implement, one for each
 * answer.
 */
package com.zalvidor.wave512.login

interface AuthorizedUseDialogListener {
    fun onAuthorizedUseAccepted()
    fun onAuthorizedUseDeclined()
}
