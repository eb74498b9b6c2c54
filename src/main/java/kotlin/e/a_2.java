/*
 * Declares an empty generic interface with one type parameter, annotated with c_2.
 */
package kotlin.e;

import kotlin.c_2;

@c_2
public interface a_2<R> {
}
