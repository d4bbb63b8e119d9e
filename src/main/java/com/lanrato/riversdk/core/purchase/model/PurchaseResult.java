/*
 * Immutable outcome carrying a code, a status, a message, a success flag and typed data, all set
 * only through the constructor.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Outcome of one purchase step: a code, a status, a message, whether it succeeded and its data.
 */
public class PurchaseResult<T> {
    private final int code;
    private final int status;
    private final String msg;
    private final boolean success;
    private final T data;

    public PurchaseResult(int code, int status, String msg, boolean success, T data) {
        this.code = code;
        this.status = status;
        this.msg = msg;
        this.success = success;
        this.data = data;
    }
}
