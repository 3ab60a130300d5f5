/*
 * Two boolean predicates, one over field attributes and one over classes, deciding whether each is
 * skipped.
 */
package com.renvovel.libs.gson;

public interface ExclusionStrategy {
   boolean shouldSkipField(FieldAttributes field);

   boolean shouldSkipClass(Class<?> clazz);
}
