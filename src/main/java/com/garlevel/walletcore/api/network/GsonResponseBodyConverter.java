/*
 * Turns a response body into T with Gson. If the body does not fit T, it retries with a JSON
 * object holding only code and msg. If even those cannot be read, it throws ResultException.
 */
package com.garlevel.walletcore.api.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Description: 自定义Gson请求体解析器
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
         String msg="";
         String code="";
         // The body can be read only once, so its text is kept for the second parse; the finally
         // block closes the body on every path.
         String json = value.string();
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            try {
                // 解析失败时只保留code和msg重新解析
                JSONObject jsonResponse = new JSONObject(json);
                  // getString throws JSONException when a key is missing, so any value not yet
                  // read stays empty; with both missing, the exception message is ";".
                  code = jsonResponse.getString("code");
                  msg = jsonResponse.getString("msg");

                JSONObject json1 = new JSONObject();
                json1.put("code",code);
                json1.put("msg", msg);
                return gson.fromJson("" + json1, type);


            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            throw  new ResultException(code, msg);
        } finally {
            value.close();
        }
    }
}
