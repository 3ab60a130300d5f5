/*
 * Strategy that reads the next value from a JsonReader and returns it as some Number.
 */
package com.renvovel.libs.gson;

import com.renvovel.libs.gson.stream.JsonReader;

import java.io.IOException;

public interface ToNumberStrategy {
   Number readNumber(JsonReader in) throws IOException;
}
