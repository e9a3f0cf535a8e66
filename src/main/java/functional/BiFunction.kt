/*
 * Two-argument function type whose apply maps both inputs to R.
 */
package functional

interface BiFunction<P1, P2, R> {
    fun apply(param1: P1, param2: P2): R
}
