/*
 * Generic factory interface returning a new T for a requested reflective Type.
 */
package com.renvovel.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
   T createInstance(Type type);
}
