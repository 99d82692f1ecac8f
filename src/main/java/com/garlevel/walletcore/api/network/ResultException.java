/*
 * IOException whose message joins an error code and a message with a semicolon, e.g. "500;fail".
 */
package com.garlevel.walletcore.api.network;

import java.io.IOException;

public class ResultException extends IOException{
    private static final long serialVersionUID = 1L;
    public ResultException() {
        super();
    }
    public ResultException(String errCode, String errMsg) {
        super(errCode + ";" + errMsg);
    }

}
