/*
 * No-argument producer type whose get returns a value of type R.
 */
package functional

interface Supplier<R> {
    fun get(): R
}
