/*
 * Defines the bundle key under which AuthorizedUseDialog passes its message.
 */
@file:JvmName("AuthorizedUseDialogKt")

package com.zalvidor.wave512.login

internal const val ARG_MESSAGE = "message"
