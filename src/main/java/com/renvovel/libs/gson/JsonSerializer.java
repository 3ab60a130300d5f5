/*
 * Generic callback turning a T into a JSON element, given its declared type and a context.
 */
package com.renvovel.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
   JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
