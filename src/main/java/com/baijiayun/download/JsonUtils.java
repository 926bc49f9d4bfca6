/*
 * Converts objects to and from JSON through one shared Gson instance. That instance writes
 * FileType, VideoDefinition and TaskStatus as their integer getType() codes and reads them back
 * the same way. initGson must run before toJson or fromJson, because gson stays null until then.
 * On reading, each adapter scans the enum's constants for a matching code and returns null when
 * none matches. That null leaves the target field unset instead of failing.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonUtils {

    public static final JsonParser parser = new JsonParser();
    /**
     * Null until initGson runs; each later call replaces it with a new instance built with the
     * same adapters.
     */
    public static Gson gson;

    public static void initGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(FileType.class, new FileTypeAdapter());
        builder.registerTypeAdapter(VideoDefinition.class, new VideoDefinitionAdapter());
        builder.registerTypeAdapter(TaskStatus.class, new TaskStatusAdapter());
        gson = builder.create();
    }

    public static String toJson(Object object) {
        // A null object gives an empty string, not the JSON literal "null".
        if (object == null) {
            return "";
        }
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Enum fields whose codes match no constant come back null rather than raising an error.
        return gson.fromJson(json, clazz);
    }

    public static class TaskStatusAdapter implements JsonSerializer<TaskStatus>, JsonDeserializer<TaskStatus> {

        /**
         * The constructor is private, but the enclosing JsonUtils can still call it, as initGson
         * does. Code outside the class can only reach the instance through the registered Gson.
         */
        private TaskStatusAdapter() {
        }

        @Override
        public TaskStatus deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {
            // Linear scan over the constants. With JSON 2, it returns the constant whose getType()
            // is 2. getAsInt is called again on each pass and throws if the element is not a
            // single numeric value.
            TaskStatus[] values = TaskStatus.values();
            for (TaskStatus value : values) {
                if (json.getAsInt() == value.getType()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(TaskStatus src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes only the bare integer code, so output round-trips through deserialize as long
            // as codes are unique.
            return new JsonPrimitive(src.getType());
        }
    }

    public static class VideoDefinitionAdapter implements JsonSerializer<VideoDefinition>, JsonDeserializer<VideoDefinition> {

        private VideoDefinitionAdapter() {
        }

        @Override
        public VideoDefinition deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context) throws JsonParseException {
            // Same code-to-constant scan as TaskStatusAdapter: unknown codes yield null and the
            // first matching constant wins.
            VideoDefinition[] values = VideoDefinition.values();
            for (VideoDefinition value : values) {
                if (json.getAsInt() == value.getType()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(VideoDefinition src, Type typeOfSrc, JsonSerializationContext context) {
            // Written as its integer code, the same form that deserialize reads back.
            return new JsonPrimitive(src.getType());
        }

    }

    public static class FileTypeAdapter implements JsonSerializer<FileType>, JsonDeserializer<FileType> {

        private FileTypeAdapter() {
        }

        @Override
        public FileType deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            // Same scan again. A model saved with an unknown file code reloads with fileType null,
            // and getKey would then throw.
            FileType[] values = FileType.values();
            for (FileType value : values) {
                if (json.getAsInt() == value.getType()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(FileType src, Type typeOfSrc, JsonSerializationContext context) {
            // Written as its integer code, the same form that deserialize reads back.
            return new JsonPrimitive(src.getType());
        }

    }
}
