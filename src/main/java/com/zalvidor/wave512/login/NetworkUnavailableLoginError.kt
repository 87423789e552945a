/*
 * Login error with no data; every use shares the single object instance.
 */
package com.zalvidor.wave512.login

object NetworkUnavailableLoginError : LoginError()
