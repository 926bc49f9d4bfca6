/*
 * Configures one shared Gson instance with custom adapters and wraps it in static helpers that
 * turn objects, strings and files into JSON trees or typed values. Class initialization runs the
 * static block before any helper can use gson. Most nested adapters map a playback constant to and
 * from its numeric type code; the video-definition adapter uses a string code instead. The boolean
 * and integer adapters accept values of the other kind, the date adapter converts between epoch
 * seconds and milliseconds, and the CDN adapter puts a decoded URL into the tree before binding it
 * without the custom adapters.
 */
package com.baijiayun.playback.util;

import android.util.Log;

import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.livecore.models.request.LPRequestModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.context.PBConstants.LPEndType;
import com.baijiayun.playback.context.PBConstants.LPGiftType;
import com.baijiayun.playback.context.PBConstants.LPLinkType;
import com.baijiayun.playback.context.PBConstants.LPMediaType;
import com.baijiayun.playback.context.PBConstants.LPRoomType;
import com.baijiayun.playback.context.PBConstants.LPSpeakState;
import com.baijiayun.playback.context.PBConstants.LPUserState;
import com.baijiayun.playback.context.PBConstants.LPUserType;
import com.baijiayun.playback.context.PBConstants.VideoDefinition;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;

public class PBJsonUtils {

    private static final String TAG = PBJsonUtils.class.getSimpleName();

    /**
     * Every static helper below uses this instance; it is public and non-final, so reassigning it
     * changes how all of them parse and serialize.
     */
    public static Gson gson;
    public static final JsonParser jsonParser = new JsonParser();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson looks up primitive and boxed types separately, so each lenient adapter is
        // registered under both boolean/Boolean and int/Integer to cover fields of either kind.
        gsonBuilder.registerTypeAdapter(boolean.class, new LPBooleanDeserializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new LPBooleanDeserializer());
        gsonBuilder.registerTypeAdapter(int.class, new LPIntegerDeserializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new LPIntegerDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPEndType.class, new LPEndTypeDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPSpeakState.class, new LPSpeakStateDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPUserState.class, new LPUserStateDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPUserType.class, new LPUserTypeDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPRoomType.class, new LPClassTypeDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPMediaType.class, new LPMediaTypeDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPLinkType.class, new LPLinkTypeDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new LPDateDeserializer());
        gsonBuilder.registerTypeAdapter(PBConstants.LPGiftType.class, new LPGiftSerializer());
        gsonBuilder.registerTypeAdapter(PBConstants.VideoDefinition.class,new LPVideoDefinitionTypeAdapter());
        // Only a deserializer is registered for CDNInfo, so serializing a CDNInfo still uses
        // Gson's reflective default.
        gsonBuilder.registerTypeAdapter(CDNInfo.class,new CDNEncUrlDeserializer());
        gson = gsonBuilder.create();
    }

    /**
     * Flattens a request model into string parameters: the model is serialized with the shared
     * gson, parsed back into a JsonObject, and each top-level entry becomes one map entry. Null
     * fields are absent because the builder does not enable null serialization. For
     * {"room":"a1","size":2,"opts":{"x":true}} the result is room=a1, size=2 and opts={"x":true}.
     */
    public static <T extends LPRequestModel> Map<String, String> convertRequestJsonToMap(
            T requestModel) {
        Type type = new TypeToken<T>() {

        }.getType();
        String json = PBJsonUtils.gson.toJson(requestModel, type);
        // The String overload is chosen here, so the text is parsed directly rather than
        // serialized a second time.
        JsonObject jsonObject = PBJsonUtils.toJsonObject(json);
        Map<String, String> keyValueMap = new HashMap<>(jsonObject.size());
        for (Entry<String, JsonElement> jsonEntry : jsonObject.entrySet()) {
            String key = jsonEntry.getKey();
            JsonElement jsonElement = jsonEntry.getValue();
            if (jsonElement instanceof JsonPrimitive) {
                JsonPrimitive primitive = (JsonPrimitive) jsonElement;
                // String primitives use getAsString so the value carries no JSON quotes; numbers
                // and booleans fall to toString, which prints bare literals such as 2 or true.
                if (primitive.isString()) {
                    keyValueMap.put(key, String.valueOf(jsonElement.getAsString()));
                } else {
                    keyValueMap.put(key, String.valueOf(jsonElement.toString()));
                }
            } else {
                // Nested objects and arrays are kept as their compact JSON text.
                keyValueMap.put(key, String.valueOf(jsonElement.toString()));
            }
        }
        return keyValueMap;
    }

    /**
     * Reads the whole file as UTF-8 and joins lines with no separator, so line breaks vanish,
     * which JSON tolerates between tokens. A null file gives an empty string, and a missing file
     * prints its stack trace and also gives an empty string.
     */
    public static String getJsonFileAsString(File file) {
        if (file == null) {
            return "";
        }

        StringBuilder content = new StringBuilder();
        try (Scanner scanner = new Scanner(file, "utf-8")) {
            while (scanner.hasNextLine()) {
                content.append(scanner.nextLine());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return content.toString();
    }


    /**
     * @param jsonObject 需要反序列化的json对象
     * @param typeOfT    转换类型的Class对象
     * @param <T>        范型类
     * @return 如果对象为null返回null
     */
    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> typeOfT) {
        // Binding goes through the shared gson, so every registered adapter applies to the fields
        // of typeOfT.
        return gson.fromJson(jsonObject, typeOfT);
    }

    /**
     * Maps LPUserType to its integer code and back. Deserialize scans all constants and returns
     * the first whose getType equals the JSON number, or null when none matches, so an unknown
     * code leaves the field null instead of failing.
     */
    public static class LPUserTypeDeserializer
            implements JsonDeserializer<LPUserType>, JsonSerializer<LPUserType> {

        private LPUserTypeDeserializer() {
        }

        @Override
        public LPUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPUserType value : LPUserType.values()) {
                // getAsInt throws for an object or non-numeric text, and that exception reaches
                // Gson's caller.
                if (json.getAsInt() == value.getType()) {
                    return value;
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
     * This adapter handles LPRoomType with the same integer-code scan; an unknown code gives null.
     */
    public static class LPClassTypeDeserializer
            implements JsonDeserializer<LPRoomType>, JsonSerializer<LPRoomType> {

        private LPClassTypeDeserializer() {
        }

        @Override
        public LPRoomType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPRoomType value : LPRoomType.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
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
     * Integer-code mapping for LPUserState; an unmatched code decodes to null.
     */
    public static class LPUserStateDeserializer
            implements JsonDeserializer<LPUserState>, JsonSerializer<LPUserState> {

        private LPUserStateDeserializer() {
        }

        @Override
        public LPUserState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPUserState value : LPUserState.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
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
     * Integer-code mapping for LPSpeakState; an unmatched code decodes to null.
     */
    public static class LPSpeakStateDeserializer
            implements JsonDeserializer<LPSpeakState>, JsonSerializer<LPSpeakState> {

        private LPSpeakStateDeserializer() {
        }

        @Override
        public LPSpeakState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPSpeakState value : LPSpeakState.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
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
     * Decoding is delegated to LPEndType.from; encoding writes getType like the other enum
     * adapters.
     */
    public static class LPEndTypeDeserializer
            implements JsonDeserializer<LPEndType>, JsonSerializer<LPEndType> {

        private LPEndTypeDeserializer() {
        }

        @Override
        public LPEndType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return LPEndType.from(json.getAsInt());
        }

        @Override
        public JsonElement serialize(LPEndType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Reads a boolean leniently. A JSON boolean is returned as is; any other primitive is read as
     * an int and counts as true when non-zero, so 1 or "1" gives true and 0 gives false. Anything
     * that fails, such as an object or the text "yes", is swallowed and yields false.
     */
    public static class LPBooleanDeserializer
            implements JsonDeserializer<Boolean> {

        private LPBooleanDeserializer() {
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                } else {
                    return primitive.getAsInt() != 0;
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Builds an LPShortResult from an object with code, msg and data keys, keeping data as the raw
     * JsonElement rather than binding it to a type. If code or msg is missing, get returns null
     * and the following getAs call throws NullPointerException.
     */
    public static class LPShortResultDeserializer implements JsonDeserializer<LPShortResult> {

        private LPShortResultDeserializer() {
        }

        @Override
        public LPShortResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            LPShortResult shortResult = new LPShortResult();
            shortResult.errNo = jsonObject.get("code").getAsInt();
            shortResult.message = jsonObject.get("msg").getAsString();
            shortResult.data = jsonObject.get("data");

            return shortResult;
        }
    }


    /**
     * Reads an int leniently without letting exceptions escape. Numbers and numeric text go
     * through getAsInt; if that fails, the value is read as a boolean, giving 1 for true and 0
     * otherwise. For example true becomes 1, "abc" parses as boolean false and becomes 0, and an
     * object fails both reads, prints a stack trace and yields 0.
     */
    public static class LPIntegerDeserializer
            implements JsonDeserializer<Integer> {

        private LPIntegerDeserializer() {
        }

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int result = 0;
            try {
                result = json.getAsInt();
            } catch (Exception e) {
                try {
                    boolean boo = json.getAsBoolean();
                    result = boo ? 1 : 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Dates travel as Unix epoch seconds. Decoding multiplies by 1000, so 1500 becomes 1500000 ms.
     * Encoding divides by 1000 with integer division, so 1999 ms is written as 1 and sub-second
     * precision is lost.
     */
    public static class LPDateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        private LPDateDeserializer() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new Date(json.getAsLong() * 1000);
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime() / 1000);
        }
    }

    public static class LPMediaTypeDeserializer implements JsonDeserializer<LPMediaType>, JsonSerializer<LPMediaType> {

        private LPMediaTypeDeserializer() {
        }

        @Override
        public LPMediaType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPMediaType value : LPMediaType.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPMediaType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    public static class LPLinkTypeDeserializer implements JsonDeserializer<LPLinkType>, JsonSerializer<LPLinkType> {

        private LPLinkTypeDeserializer() {
        }

        @Override
        public LPLinkType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPLinkType value : LPLinkType.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPLinkType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    public static class LPGiftSerializer implements JsonDeserializer<LPGiftType>, JsonSerializer<LPGiftType> {

        private LPGiftSerializer() {
        }

        @Override
        public LPGiftType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (LPGiftType value : LPGiftType.values()) {
                if (json.getAsInt() == value.getType()) {
                    return value;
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
     * VideoDefinition codes are strings compared with equals, not integers; an unmatched string
     * gives null.
     */
    public static class LPVideoDefinitionTypeAdapter implements JsonDeserializer<VideoDefinition>, JsonSerializer<VideoDefinition> {

        @Override
        public VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (VideoDefinition value : VideoDefinition.values()) {
                if (value.getType().equals(json.getAsString())) {
                    return value;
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
     * When the object has enc_url, the value from VideoPlayerUtils.decodeUrl replaces any url
     * field before binding; otherwise the object binds unchanged. The incoming JsonObject is
     * modified in place.
     */
    public static class CDNEncUrlDeserializer implements JsonDeserializer<CDNInfo>{
        /**
         * A plain Gson with no registered adapters is used because binding CDNInfo through the
         * shared gson would route straight back into this deserializer. As a result, fields inside
         * CDNInfo get none of the lenient boolean, integer or enum handling.
         */
        public final Gson plainGson = new Gson();

        private CDNEncUrlDeserializer() {
        }

        @Override
        public CDNInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            if(jsonObject.has("enc_url")){
                if(jsonObject.has("url")){
                    jsonObject.remove("url");
                }
                jsonObject.addProperty("url", VideoPlayerUtils.decodeUrl(jsonObject.get("enc_url").getAsString()));
            }
            return plainGson.fromJson(jsonObject,typeOfT);
        }
    }

    /**
     * Converts by round-tripping through text: the shared gson serializes the data and the result
     * is parsed. Data that does not serialize to a JSON object, such as a plain String or a list,
     * makes getAsJsonObject throw IllegalStateException.
     */
    public static JsonObject toJsonObject(Object data) {
        return jsonParser.parse(toString(data)).getAsJsonObject();
    }

    /**
     * @param data 响应的 Object
     * @return json 数据
     */
    public static String toString(Object data) {
        // A null object yields an empty string here rather than Gson's literal null text.
        if (data == null) {
            return "";
        }
        return PBJsonUtils.gson.toJson(data);
    }

    public static JsonObject toJsonObject(String json) {
        return jsonParser.parse(json).getAsJsonObject();
    }

    /**
     * Unlike the Type overload, this one has no null guard or logging, so null handling and
     * failures come straight from Gson.
     */
    public static <T> T parseString(String json, Class<T> typeOfT) {
        return PBJsonUtils.gson.fromJson(json, typeOfT);
    }

    /**
     * Suits generic targets such as a TypeToken list type. A null text or type returns null;
     * malformed JSON is logged with the full input and the same JsonSyntaxException is rethrown.
     */
    public static <T> T parseString(String json, Type typeOfT) {
        if (json == null || typeOfT == null) {
            return null;
        }

        T object = null;
        try {
            object = PBJsonUtils.gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "catch exception when format json str:" + json);
            throw e;
        }
        return object;
    }
}
