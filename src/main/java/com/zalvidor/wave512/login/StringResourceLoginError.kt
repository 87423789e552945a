package com.zalvidor.wave512.login

import androidx.annotation.StringRes

/**
 * Represents a LoginFailure error message that can be presented on the UI by using a [stringResource] to perform the internationalized lookup.
 */
data class StringResourceLoginError(@StringRes val stringResource : Int) : LoginError()
