/*
 * Builds the Retrofit client for TopTenServiceApi and hands it out through getInstance, which
 * creates it on the first call and returns the cached object afterwards. The client logs full
 * request and response bodies, allows five minutes for connect and read, and converts every
 * request and response type with one shared Gson instance.
 */
package com.talrilix.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class TopTanServiceFactory {
    public static TopTenServiceApi instance;

    public static TopTenServiceApi createServiceApi() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging)
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://iphonews.example")
                .client(client)
                .addConverterFactory(new Converter.Factory() {

                    // One Gson serves both converters, and the factory accepts any type, so even
                    // saveNewOrder's String response goes through Gson.
                    private Gson gson = new Gson();

                    @Override
                    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                        // The cast is unchecked: the adapter found for the declared type is used
                        // as a TypeAdapter of Object.
                        return new GsonRequestBodyConverter<Object>(gson, (TypeAdapter<Object>) adapter);
                    }

                    @Override
                    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                        return new GsonResponseBodyConverter<Object>(gson, (TypeAdapter<Object>) adapter);

                    }
                })
                .build();

        // Returns a proxy that turns each annotated interface method into an HTTP call.
        return retrofit.create(TopTenServiceApi.class);
    }

    public static TopTenServiceApi getInstance() {
        if (instance == null) {
            instance = createServiceApi();
        }
        return instance;
    }
}
