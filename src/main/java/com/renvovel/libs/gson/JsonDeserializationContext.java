/*
 * Callback letting a deserializer convert a nested JSON element into a given Type.
 */
package com.renvovel.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
   <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
