/*
 * Single-method interface producing a new T with no arguments.
 */
package com.renvovel.libs.gson.internal;

public interface ObjectConstructor<T> {
   T construct();
}
