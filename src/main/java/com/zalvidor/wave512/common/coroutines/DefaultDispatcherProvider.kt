/*
 * Supplies the standard kotlinx Dispatchers as a singleton DispatcherProvider. main is declared as
 * MainCoroutineDispatcher, which is narrower than the interface type, so callers holding this
 * object also get members that only the main dispatcher has.
 */
package com.zalvidor.wave512.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object DefaultDispatcherProvider : DispatcherProvider {
  override val main: MainCoroutineDispatcher = Dispatchers.Main
  override val default: CoroutineDispatcher = Dispatchers.Default // For running CPU bound work
  override val IO: CoroutineDispatcher = Dispatchers.IO
  override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
}
