/*
 * Non-instantiable holder of a single library version string constant.
 */
package com.renvovel.libs.gson.internal;

public final class GsonBuildConfig {
   public static final String VERSION = "2.10.1";

   private GsonBuildConfig() {
   }
}
