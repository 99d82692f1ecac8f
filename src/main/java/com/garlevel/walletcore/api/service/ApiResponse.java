/*
 * Base type for API results, whose ret_code and ret_msg are filled by Gson. process routes a
 * Retrofit response to an IOnProcessResponse callback. enqueue runs a call asynchronously and
 * sends its outcome to the same callback, so success, sign failure and network failure all reach
 * one place.
 */
package com.garlevel.walletcore.api.service;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: API服务返回结果基类
 */
public class ApiResponse {

    public static final String SUCCESS = "0";
    public static final String ERROR_DESC = "网络错误，请重试";
    public static final String ERROR_SIGN_ERROR = ERROR_DESC + "(1000)";
    public static final String ERROR_SOCKET_TIMEOUT = ERROR_DESC + "(1001)";
    public static final String ERROR_UNKNOW_DESC = "服务器异常，请重试";
    public static final String ERROR_UNSHOW = "不显示提示";
    public static final String ERROR_LOGOUT = "登录超时,请重新登录";
    public static final String ERROR_NEED_CORRECT = "需要冲正";
    public static final String ERROR_IS_CORRECTED = "已冲正，请重新创单";

    public String ret_code;         //返回码
    public String ret_msg;      //返回消息




    /**
     * A null or empty code gives ERROR_DESC alone; code 1002 gives ERROR_DESC followed by
     * "(1002)".
     */
    public static String createErrorDesc(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return ERROR_DESC;
        }
        return String.format("%s(%s)", ERROR_DESC, errorCode);
    }

    public static class SignException extends Exception {
        public SignException(String message) {
            super(message);
        }
    }
    /**
     * Hook checked by process. Here it always returns true, so a successful response fails the
     * sign check only when its body is null.
     */
    public boolean isSignSuccess(){
        return true;
    }
    /**
     * 返回结果后对返回结果进行签名验证
     * @param response response
     * @param onNext 回调接口
     * @param <TApiResponse> 传入的ApiResponse子类
     */
    public static <TApiResponse extends ApiResponse , TResponse extends Response<TApiResponse>>
        void process(TResponse response , IOnProcessResponse onNext){
        // isSuccessful means an HTTP status from 200 to 299; any other status goes to onFail with
        // ERROR_DESC, and the body is not read.
        if(response.isSuccessful()){
            TApiResponse apiResponse = response.body();
            if(apiResponse != null && apiResponse.isSignSuccess()){
                if(onNext != null){
                    onNext.onSuccess(response);
                }
            }else{
                //签名验证失败
                if(onNext != null){
                    onNext.onFail(new SignException(ERROR_SIGN_ERROR));
                }
            }
        }else{
            if(onNext != null){
                //接口访问失败
                onNext.onFail(new Exception(ERROR_DESC));
            }
        }
    }
    public static <TApiResponse extends ApiResponse>
        void enqueue(Call<TApiResponse> call, IOnProcessResponse onNext){
        call.enqueue(new Callback<TApiResponse>() {
            @Override
            public void onResponse(Call<TApiResponse> call, Response<TApiResponse> response) {
                process(response , onNext);
            }

            @Override
            public void onFailure(Call<TApiResponse> call, Throwable t) {
                // Transport failures such as timeouts arrive here, and the original throwable is
                // kept as the cause.
                if(onNext != null){
                    onNext.onFail(new Exception(ERROR_DESC , t));
                }
            }
        });
    }

    /**
     * onSuccess receives the whole Retrofit response, not only its body; every caller skips a null
     * callback.
     */
    public interface IOnProcessResponse<TResponse extends Response>{
        void onSuccess(TResponse apiResponse);
        void onFail(Throwable e);
    }
}
