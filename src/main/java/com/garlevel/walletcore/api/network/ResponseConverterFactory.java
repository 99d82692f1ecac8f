/*
 * Gives Retrofit one converter for response bodies and shares a single Gson across every converter
 * it hands out; instances come only from create().
 */
package com.garlevel.walletcore.api.network;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 响应体统一经GsonResponseBodyConverter解析
 */
public class ResponseConverterFactory extends Converter.Factory {
    private final Gson gson;

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This never returns null, and Retrofit takes the first factory that answers, so every
        // response type is parsed here.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
