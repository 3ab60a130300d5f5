/*
 * One method mapping a reflected field to the string name used for it.
 */
package com.renvovel.libs.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
   String translateName(Field field);
}
