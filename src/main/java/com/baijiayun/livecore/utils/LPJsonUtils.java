/*
 * Builds one shared Gson instance with custom adapters and wraps it in helpers that turn objects
 * into JSON strings, JsonObjects, JsonArrays and flat string maps, and parse text back into
 * objects, lists and queues. Booleans and integers are read leniently, so a number can stand for a
 * boolean and a boolean for an integer. Most enum adapters map each constant to and from its
 * numeric or string code by scanning values(), returning null when no constant matches. Date
 * travels as whole seconds. Every helper goes through the static gson field, so the adapters
 * registered in the static block apply to all of them.
 */
package com.baijiayun.livecore.utils;

import android.util.Log;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPConstants.LPDualTeacherInteractionEffect;
import com.baijiayun.livecore.context.LPConstants.LPEndType;
import com.baijiayun.livecore.context.LPConstants.LPGiftType;
import com.baijiayun.livecore.context.LPConstants.LPLinkType;
import com.baijiayun.livecore.context.LPConstants.LPMediaType;
import com.baijiayun.livecore.context.LPConstants.LPRoomType;
import com.baijiayun.livecore.context.LPConstants.LPSpeakState;
import com.baijiayun.livecore.context.LPConstants.LPUserState;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LPConstants.MediaSource;
import com.baijiayun.livecore.context.LPConstants.MediaState;
import com.baijiayun.livecore.context.LPConstants.VideoDefinition;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative.LPPacketLossRate;
import com.baijiayun.livecore.models.request.LPRequestModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;

/**
 * 该类负责整个全局的序列化与反序列化；
 */
public class LPJsonUtils {

  private static final String TAG = "LPJsonUtils";
  /**
   * Public and non-final, so assigning a different instance changes how every helper below
   * serializes and parses.
   */
  public static Gson gson;

  static {
    GsonBuilder builder = new GsonBuilder();
    // Lets NaN and infinite float or double values be written out; without it Gson throws when
    // serializing them.
    builder.serializeSpecialFloatingPointValues();
    // Gson looks up adapters by exact type, so the primitive and boxed forms are each registered;
    // missing either would leave those fields on Gson's default handling.
    builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
    builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
    builder.registerTypeAdapter(int.class, new IntegerAdapter());
    builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
    builder.registerTypeAdapter(LPConstants.LPEndType.class, new EndTypeAdapter());
    builder.registerTypeAdapter(LPConstants.LPSpeakState.class, new SpeakStateAdapter());
    builder.registerTypeAdapter(LPConstants.LPUserState.class, new UserStateAdapter());
    builder.registerTypeAdapter(LPConstants.LPUserType.class, new UserTypeAdapter());
    builder.registerTypeAdapter(LPConstants.LPRoomType.class, new RoomTypeAdapter());
    builder.registerTypeAdapter(LPConstants.LPMediaType.class, new MediaTypeAdapter());
    builder.registerTypeAdapter(LPConstants.LPLinkType.class, new LinkTypeAdapter());
    builder.registerTypeAdapter(Date.class, new DateAdapter());
    builder.registerTypeAdapter(LPConstants.LPGiftType.class, new GiftTypeAdapter());
    builder.registerTypeAdapter(LPConstants.VideoDefinition.class, new LPVideoDefinitionTypeAdapter());
    builder.registerTypeAdapter(LPConstants.MediaSource.class, new LPMediaSourceTypeAdapter());
    // This adapter only deserializes; writing LPPacketLossRate still uses Gson's reflective
    // default.
    builder.registerTypeAdapter(LPPacketLossRate.class, new LPPartnerConfigTypeAdapter());
    builder.registerTypeAdapter(LPConstants.LPDualTeacherInteractionEffect.class, new DualTeacherEffectAdapter());
    builder.registerTypeAdapter(LPConstants.MediaState.class, new MediaStateAdapter());
    // Built once when the class loads; the builder is not kept, so later registrations are
    // impossible without replacing gson.
    gson = builder.create();
  }

  private LPJsonUtils() {}

  public static final JsonParser jsonParser = new JsonParser();

  /**
   * Serializes the request, then flattens each top-level entry to a string: string values lose
   * their quotes, while numbers, booleans, arrays and objects keep their JSON text. Example:
   * {"a":"x","b":2,"c":{"d":1}} becomes a→x, b→2, c→{"d":1}. Fields that are null are absent,
   * because this Gson does not serialize nulls.
   */
  public static <T extends LPRequestModel> Map<String, String> convertRequestJsonToMap(T request) {
    Type listType = new TypeToken<T>() {}.getType();
    // gson.toJson returns a String, so the String overload of toJsonObject is chosen and parses
    // it; the Object overload would encode the text again as a JSON string literal. A null request
    // serializes to the literal null, which is not an object, so this throws.
    JsonObject jsonObject = toJsonObject(gson.toJson(request, listType));
    // Sized from the entry count, since each top-level entry yields exactly one map entry.
    Map<String, String> jsonMap = new HashMap<>(jsonObject.size());
    for (Entry<String, JsonElement> next : jsonObject.entrySet()) {
      String key = next.getKey();
      JsonElement value = next.getValue();
      String temp;
      if (value instanceof JsonPrimitive) {
        if (((JsonPrimitive) value).isString()) {
          temp = value.getAsString();
        } else {
          temp = value.toString();
        }
      } else {
        temp = value.toString();
      }
      jsonMap.put(key, String.valueOf(temp));
    }
    return jsonMap;
  }

  /**
   * Any failure, such as bad syntax, a non-array root or an element that cannot be converted,
   * returns null instead of a partial list. An empty array gives an empty list.
   */
  public static <T> List<T> parseJsonArray(String jsonArray, Class<T> cls) {
    List<T> list = new ArrayList<>();
    try {
      JsonArray array = jsonParser.parse(jsonArray).getAsJsonArray();
      for (final JsonElement elem : array) {
        list.add(gson.fromJson(elem, cls));
      }
    } catch (Exception e) {
      return null;
    }
    return list;
  }

  /**
   * No exception handling here; Gson's parse errors reach the caller.
   */
  public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> cls) {
    return gson.fromJson(jsonObject, cls);
  }

  public static <T> T parseJsonObject(JsonObject jsonObject, Type type) {
    return gson.fromJson(jsonObject, type);
  }

  /**
   * Adds into the caller's queue and returns that same queue. On failure it returns null, but
   * elements already converted stay in the queue, so the queue can be partly filled.
   */
  public static <T> Queue<T> parseQueue(String jsonArray, Queue<T> queue, Class<T> cls) {
    try {
      JsonArray array = jsonParser.parse(jsonArray).getAsJsonArray();
      for (final JsonElement elem : array) {
        queue.add(gson.fromJson(elem, cls));
      }
    } catch (Exception e) {
      return null;
    }
    return queue;
  }

  /**
   * Unlike the Type overload there is no null check or logging; Gson itself returns null for a
   * null string.
   */
  public static <T> T parseString(String jsonArray, Class<T> cls) {
    return gson.fromJson(jsonArray, cls);
  }

  public static <T> T parseString(String jsonArray, Type type) {
    // Null text or type gives null without calling Gson.
    if (jsonArray == null || type == null) {
      return null;
    }
    try {
      return gson.fromJson(jsonArray, type);
    } catch (JsonSyntaxException j) {
      // Logs the whole input before rethrowing, so callers still get the exception. Other
      // exception types pass through without this log.
      Log.e(TAG, "catch exception when format json str:" + jsonArray);
      throw j;
    }
  }

  /**
   * Serializes and then reparses the text. A null obj gives an empty string from toString, which
   * does not parse as an array, so this throws; so does any obj whose JSON is not an array.
   */
  public static JsonArray toJsonArray(Object obj) {
    return jsonParser.parse(toString(obj)).getAsJsonArray();
  }

  public static JsonObject toJsonObject(Object obj) {
    return jsonParser.parse(toString(obj)).getAsJsonObject();
  }

  /**
   * Throws if the text's root is not a JSON object.
   */
  public static JsonObject toJsonObject(String jsonStr) {
    return jsonParser.parse(jsonStr).getAsJsonObject();
  }

  public static String toString(Object obj) {
    // Null maps to an empty string, not the JSON text null, so the result is not valid JSON for
    // null input.
    String s = "";
    if (obj == null) {
      return s;
    }
    return gson.toJson(obj);
  }

  /**
   * Deserialization only; booleans are still written as true or false by Gson's default.
   */
  public static class BooleanAdapter implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      try {
        // A JSON object or array fails here, and the catch turns it into false.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
          return primitive.getAsBoolean();
        } else {
          // Numbers and numeric strings count as true when nonzero after truncation to int: 2
          // gives true, "0" gives false, 0.5 gives false. A non-numeric string such as "yes"
          // throws in getAsInt and becomes false.
          return primitive.getAsInt() != 0;
        }
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * Falls back in order: an int value, then a boolean mapped to 1 or 0, then 0. Example: 3.7 gives
   * 3 by truncation, and true fails getAsInt but gives 1.
   */
  public static class IntegerAdapter implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      int i = 0;
      try {
        i = json.getAsInt();
      } catch (Exception e) {
        try {
          // For a string primitive, getAsBoolean parses without throwing, so "abc" gives 0 with no
          // stack trace; only values such as objects or arrays reach the printStackTrace branch.
          boolean b = json.getAsBoolean();
          i = b ? 1 : 0;
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
      return i;
    }
  }

  public static class EndTypeAdapter implements JsonDeserializer<LPEndType>, JsonSerializer<LPEndType> {
    @Override
    public LPEndType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      // A non-numeric value throws here; the mapping of ids to constants is left to
      // LPEndType.from.
      int id = json.getAsInt();
      return LPEndType.from(id);
    }

    @Override
    public JsonElement serialize(LPEndType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Matches the JSON int against each constant's getType() and returns the first match, or null
   * when none matches. A non-numeric value throws NumberFormatException at the first comparison.
   * Serialization writes getType(), so known values read back to the same constant.
   */
  public static class SpeakStateAdapter implements JsonDeserializer<LPSpeakState>, JsonSerializer<LPSpeakState> {
    @Override
    public LPSpeakState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for (LPSpeakState state : LPSpeakState.values()) {
        if (json.getAsInt() == state.getType()) {
          return state;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPSpeakState src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scheme for LPUserState: an unknown code gives null, not an error.
   */
  public static class UserStateAdapter implements JsonDeserializer<LPUserState>, JsonSerializer<LPUserState> {
    @Override
    public LPUserState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPUserState state: LPUserState.values()) {
        if (json.getAsInt() == state.getType()) {
          return state;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPUserState src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scheme for LPUserType, including null for codes with no constant.
   */
  public static class UserTypeAdapter implements JsonDeserializer<LPUserType>, JsonSerializer<LPUserType> {

    @Override
    public LPUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPUserType userType: LPUserType.values()) {
        if (json.getAsInt() == userType.getType()) {
          return userType;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPUserType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scheme for LPRoomType.
   */
  public static class RoomTypeAdapter implements JsonDeserializer<LPRoomType>, JsonSerializer<LPRoomType> {

    @Override
    public LPRoomType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPRoomType roomType: LPRoomType.values()) {
        if (json.getAsInt() == roomType.getType()) {
          return roomType;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPRoomType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scheme for LPMediaType.
   */
  public static class MediaTypeAdapter implements JsonDeserializer<LPMediaType>, JsonSerializer<LPMediaType> {

    @Override
    public LPMediaType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPMediaType roomType: LPMediaType.values()) {
        if (json.getAsInt() == roomType.getType()) {
          return roomType;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPMediaType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scheme for LPLinkType.
   */
  public static class LinkTypeAdapter implements JsonDeserializer<LPLinkType>, JsonSerializer<LPLinkType> {
    @Override
    public LPLinkType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPLinkType roomType: LPLinkType.values()) {
        if (json.getAsInt() == roomType.getType()) {
          return roomType;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPLinkType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * The wire form is whole seconds since the epoch. Reading 90 gives the Date at 90,000 ms;
   * writing a Date at 90,999 ms gives 90, because long division drops the milliseconds.
   */
  public static class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return new Date(json.getAsLong() * 1000L);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getTime() / 1000L);
    }
  }

  /**
   * Same int-code scheme for LPGiftType.
   */
  public static class GiftTypeAdapter implements JsonDeserializer<LPGiftType>, JsonSerializer<LPGiftType> {

    @Override
    public LPGiftType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      for(LPGiftType roomType: LPGiftType.values()) {
        if (json.getAsInt() == roomType.getType()) {
          return roomType;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPGiftType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Matches on string codes: the JSON value's text is compared with equals to each constant's
   * getType(), with null for no match.
   */
  public static class LPVideoDefinitionTypeAdapter implements JsonDeserializer<VideoDefinition>, JsonSerializer<VideoDefinition> {

    @Override
    public VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      for(VideoDefinition videoDefinition: LPConstants.VideoDefinition.values()) {
        if (videoDefinition.getType().equals(json.getAsString())) {
          return videoDefinition;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(VideoDefinition src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Int-code scheme keyed on getSourceType() rather than getType().
   */
  public static class LPMediaSourceTypeAdapter implements JsonDeserializer<MediaSource>, JsonSerializer<MediaSource> {
    @Override
    public MediaSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      for(MediaSource mediaSource: MediaSource.values()) {
        if (mediaSource.getSourceType() == json.getAsInt()) {
          return mediaSource;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(MediaSource src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getSourceType());
    }
  }


  /**
   * 数组按丢包率等级解析，其余情况默认五个0
   */
  public static class LPPartnerConfigTypeAdapter implements JsonDeserializer<LPPacketLossRate> {

    /**
     * Reads array elements as ints in their original order, without checking the length, so an
     * array of three values gives three levels. A non-numeric element throws, and that error is
     * not caught.
     */
    @Override
    public LPPacketLossRate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      if (json.isJsonArray()) {
        LPPacketLossRate config = new LPPacketLossRate();
        JsonArray asJsonArray = json.getAsJsonArray();
        ArrayList<Integer> packetLossRates = new ArrayList<>();
        for (JsonElement element : asJsonArray) {
          packetLossRates.add(element.getAsInt());
        }
        config.packetLossRateLevel = (packetLossRates);
        return config;
      } else {
        LPPacketLossRate config = new LPPacketLossRate();
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to keep the list
        // growable. Each call builds a new list, so results never share one default list.
        ArrayList<Integer> packetLossRates = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0));
        config.packetLossRateLevel = (packetLossRates);
        return config;
      }
    }
  }


  /**
   * Matches the JSON text against each constant's effect name, with null when none matches.
   * Serialization writes the same name.
   */
  public static class DualTeacherEffectAdapter implements JsonDeserializer<LPDualTeacherInteractionEffect>, JsonSerializer<LPDualTeacherInteractionEffect> {
    @Override
    public LPDualTeacherInteractionEffect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      for (LPDualTeacherInteractionEffect effect : LPDualTeacherInteractionEffect.values()) {
        if (json.getAsString().equals(effect.getEffectName())) {
          return effect;
        }
      }
      return null;
    }

    @Override
    public JsonElement serialize(LPDualTeacherInteractionEffect src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getEffectName());
    }
  }

  public static class MediaStateAdapter implements JsonDeserializer<MediaState>, JsonSerializer<MediaState> {

    @Override
    public MediaState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Only primitives go through MediaState.from. JSON arrays and objects fall back to Normal
      // instead of throwing.
      if (json instanceof JsonPrimitive) {
        return  MediaState.from(json.getAsString());
      } else {
        return MediaState.Normal;
      }
    }

    @Override
    public JsonElement serialize(MediaState src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getState());
    }
  }
}
