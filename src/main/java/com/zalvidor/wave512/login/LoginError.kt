/*
 * A closed set of login failure kinds, each a single object that carries no data.
 */
package com.zalvidor.wave512.login

sealed class LoginError {
    object NetworkError : LoginError()
    object Unknown : LoginError()
    object AuthError : LoginError()
    object VersionError : LoginError()
}
