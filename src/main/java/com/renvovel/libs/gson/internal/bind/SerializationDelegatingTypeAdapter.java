/*
 * Abstract TypeAdapter that also exposes another TypeAdapter of the same type for use when
 * serializing.
 */
package com.renvovel.libs.gson.internal.bind;

import com.renvovel.libs.gson.TypeAdapter;

public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
   public abstract TypeAdapter<T> getSerializationDelegate();
}
