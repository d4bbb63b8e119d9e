package com.lanrato.riversdk.config;

import com.lanrato.riversdk.core.constant.BaseErrorCodes;

/**
 * Global SDK 错误码
 */

public interface ErrorCodes extends BaseErrorCodes {

    /**
     * 初始化失败错误码
     */
    public static final int ERROR_SDK_INIT = -900101;

    /**
     * SDK内部请求错误码
     */
    public static final int ERROR_SDK_REQUEST = -900200;

    /**
     * 回调异常错误码
     */
    public static final int ERROR_SDK_CALLBACK = -900111;

}
