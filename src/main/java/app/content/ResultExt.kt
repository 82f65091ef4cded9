/*
 * Success alone is not enough: a Success holding null data returns false.
 */
package app.content

fun Result2<*>.isSuccess(): Boolean = this is Result2.Success<*> && data != null
