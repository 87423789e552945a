/*
 * Groups the four coroutine dispatchers behind one interface that any provider can implement.
 */
package com.zalvidor.wave512.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
  val main: CoroutineDispatcher
  val default: CoroutineDispatcher
  val IO: CoroutineDispatcher
  val unconfined: CoroutineDispatcher
}
