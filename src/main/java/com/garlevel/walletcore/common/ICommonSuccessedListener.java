/*
 * Callback that reports one success-or-failure flag to its implementer.
 */
package com.garlevel.walletcore.common;

/**
 * 文件概述：通用的成功失败监听
 */

public interface ICommonSuccessedListener {

    void onCommonSuccessed(boolean isSuccessed);
}
