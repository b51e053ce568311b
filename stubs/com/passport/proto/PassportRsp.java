/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: a reply, code 0 for
 * success.
 */
package com.passport.proto;

public class PassportRsp<T> {
    private int code;
    private String msg;
    private T data;

    public PassportRsp(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
