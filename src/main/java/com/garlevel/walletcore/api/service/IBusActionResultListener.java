/*
 * Serializable callback that receives one result value through onFinish.
 */
package com.garlevel.walletcore.api.service;

import java.io.Serializable;

/**
 * Description: 异步模式下返回服务结果的回调接口
 */
public interface IBusActionResultListener<TResult> extends Serializable {
    void onFinish(TResult result);
}
