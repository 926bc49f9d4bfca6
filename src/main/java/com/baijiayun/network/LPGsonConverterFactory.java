package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses response bodies with the given Gson, so that its type adapters apply to every model. An
 * envelope whose code is not 0 is the server's error: the call fails with an HttpException that
 * carries the server's code and message.
 */
public class LPGsonConverterFactory extends Converter.Factory {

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
        return body -> {
            try {
                Object value = adapter.read(gson.newJsonReader(body.charStream()));
                if (value instanceof LPShortResult && ((LPShortResult<?>) value).errNo != 0) {
                    throw new HttpException(((LPShortResult<?>) value).errNo, ((LPShortResult<?>) value).message);
                }
                return value;
            } finally {
                body.close();
            }
        };
    }
}
