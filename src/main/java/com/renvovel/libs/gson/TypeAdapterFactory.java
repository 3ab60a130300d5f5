/*
 * Factory that Gson asks for a TypeAdapter matching a type token; the type parameter is chosen per
 * call.
 */
package com.renvovel.libs.gson;

import com.renvovel.libs.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
   <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
