/*
 * Joins MainDispatcher and DelaySupport into one abstract base type with no members of its own.
 */
package dispatch

import app.coroutine.DelaySupport
import app.coroutine.MainDispatcher

abstract class AbstractDispatchBase() : MainDispatcher(), DelaySupport
