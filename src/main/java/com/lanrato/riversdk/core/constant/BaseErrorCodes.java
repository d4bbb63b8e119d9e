package com.lanrato.riversdk.core.constant;

/**
 * Base of the SDK's error code interfaces (config.ErrorCodes extends it).
 */
public interface BaseErrorCodes {
}
