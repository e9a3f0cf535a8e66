/*
 * Type with five parameter types and a result type, declaring no methods.
 */
package functional

interface Function5<P1, P2, P3, P4, P5, R>
