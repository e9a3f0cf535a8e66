/*
 * Type with three parameter types and a result type, declaring no methods.
 */
package functional

interface Function3<P1, P2, P3, R>
