/*
 * Declares a runtime-retained javax.inject scope annotation that components and bindings can
 * share.
 */
package com.zalvidor.wave512.scopes

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
