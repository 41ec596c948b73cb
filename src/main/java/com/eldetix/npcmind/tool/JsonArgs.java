/*
 * Lenient readers for tool-argument JSON that return an empty object, an empty string, null or a
 * fallback rather than throwing on bad input.
 */
package com.eldetix.npcmind.tool;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class JsonArgs {
  private JsonArgs() {}

  public static JsonObject object(String json) {
    try {
      // Null input is read as {}, and text that fails to parse or is not an object yields an empty
      // object.
      return JsonParser.parseString(json == null ? "{}" : json).getAsJsonObject();
    } catch (Exception e) {
      return new JsonObject();
    }
  }

  public static String string(String json, String key) {
    try {
      JsonElement e = object(json).get(key);
      // Missing or null keys give an empty string, as does any value getAsString rejects.
      return e == null || e.isJsonNull() ? "" : e.getAsString();
    } catch (Exception e) {
      return "";
    }
  }

  public static Integer integer(String json, String key) {
    try {
      JsonElement e = object(json).get(key);
      // A value getAsInt cannot read, such as the string x, returns null so the overload below can
      // use its fallback.
      return e == null || e.isJsonNull() ? null : e.getAsInt();
    } catch (Exception e) {
      return null;
    }
  }

  public static int integer(String json, String key, int fallback) {
    Integer v = integer(json, key);
    return v == null ? fallback : v;
  }

  public static Boolean bool(String json, String key) {
    try {
      JsonElement e = object(json).get(key);
      return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    } catch (Exception e) {
      return null;
    }
  }
}
