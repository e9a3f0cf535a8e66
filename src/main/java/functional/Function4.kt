/*
 * Four-argument function type whose apply maps all four inputs to R.
 */
package functional

interface Function4<P1, P2, P3, P4, R> {
    fun apply(param1: P1, param2: P2, param3: P3, param4: P4): R
}
