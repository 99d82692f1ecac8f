/*
 * Callback that hands a single text message to its implementer.
 */
package com.garlevel.walletcore.common;

/**
 * 文件概述：通用的文字改变监听
 */

public interface ICommonMsgListener {

    void onCommonMsg(String msg);
}
