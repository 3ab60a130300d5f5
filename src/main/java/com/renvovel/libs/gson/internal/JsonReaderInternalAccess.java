/*
 * Static hook holding one implementation that turns a reader's pending property name into a value;
 * INSTANCE is a public mutable field and stays null until some code assigns it.
 */
package com.renvovel.libs.gson.internal;

import com.renvovel.libs.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
   public static JsonReaderInternalAccess INSTANCE;

   public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
