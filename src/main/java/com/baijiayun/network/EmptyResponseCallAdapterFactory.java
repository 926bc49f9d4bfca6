package com.baijiayun.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves the calls declared as Observable&lt;Void&gt;, whose body is dropped: RxJava cannot emit
 * the null body, so such a call completes without items on success. Every other return type is
 * left to the factories added after this one.
 */
public class EmptyResponseCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)
                || getParameterUpperBound(0, (ParameterizedType) returnType) != Void.class) {
            return null;
        }
        return new CallAdapter<Void, Observable<Void>>() {
            @Override
            public Type responseType() {
                return Void.class;
            }

            @Override
            public Observable<Void> adapt(Call<Void> call) {
                return Observable.create(emitter -> {
                    Call<Void> newCall = call.clone();
                    emitter.setCancellable(newCall::cancel);
                    Response<Void> response = newCall.execute();
                    if (response.isSuccessful()) {
                        emitter.onComplete();
                    } else {
                        emitter.tryOnError(new HttpException(response.raw()));
                    }
                });
            }
        };
    }
}
