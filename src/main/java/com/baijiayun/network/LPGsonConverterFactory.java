package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses response bodies with the given Gson, so that its type adapters apply to every model. An
 * envelope whose code is not 0 is the server's error: the call fails with an HttpException that
 * carries the server's code and message, unless the call reads the code itself (ReadsCode).
 */
public class LPGsonConverterFactory extends Converter.Factory {

    /**
     * Marks a call whose caller reads the envelope's code itself: its reply never fails the call.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ReadsCode {
    }

    private final Gson gson;

    private LPGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static LPGsonConverterFactory create(Gson gson) {
        return new LPGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        boolean failsOnCode = Arrays.stream(annotations).noneMatch(annotation -> annotation instanceof ReadsCode);
        return body -> {
            try {
                Object value = adapter.read(gson.newJsonReader(body.charStream()));
                if (value instanceof LPShortResult && ((LPShortResult<?>) value).errNo != 0 && failsOnCode) {
                    // the server answered: its reply stands as the response, so the error reads as
                    // the server's and not as a lost connection
                    throw new HttpException(((LPShortResult<?>) value).errNo, ((LPShortResult<?>) value).message,
                            retrofit2.Response.success(value).raw());
                }
                return value;
            } finally {
                body.close();
            }
        };
    }
}
