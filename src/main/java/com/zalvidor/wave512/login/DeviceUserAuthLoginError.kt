/*
 * Defines a login error carrying a string resource, contact information and a device id.
 */
package com.zalvidor.wave512.login

import androidx.annotation.StringRes

data class DeviceUserAuthLoginError(@StringRes val stringResource: Int, val contactInfo : String, val deviceId: String) : LoginError()
