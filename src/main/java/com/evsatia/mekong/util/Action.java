/*
 * A Function whose result is Void, so implementations can only return null.
 */
package com.evsatia.mekong.util;

public interface Action<I> extends Function<I, Void>
{

}
