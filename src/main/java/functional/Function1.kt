/*
 * One-argument function type whose invoke maps a P1 value to R.
 */
package functional

interface Function1<P1, R> {
    fun invoke(param1: P1): R
}
