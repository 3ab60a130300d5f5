/*
 * Context handed to serializers for turning nested objects into JSON elements, optionally with an
 * explicit type.
 */
package com.renvovel.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
   JsonElement serialize(Object src);

   JsonElement serialize(Object src, Type typeOfSrc);
}
