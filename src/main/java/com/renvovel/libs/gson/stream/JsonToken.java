/*
 * Enumeration of the token kinds a JSON stream reader can report, ending with the end of the
 * document.
 */
package com.renvovel.libs.gson.stream;

public enum JsonToken {
   BEGIN_ARRAY,
   END_ARRAY,
   BEGIN_OBJECT,
   END_OBJECT,
   NAME,
   STRING,
   NUMBER,
   BOOLEAN,
   NULL,
   END_DOCUMENT;
}
