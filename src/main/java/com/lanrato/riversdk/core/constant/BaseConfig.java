package com.lanrato.riversdk.core.constant;

/**
 * Base of the SDK's constant classes (config.GlobalConfig extends it).
 */
public class BaseConfig {
}
