package com.velvibex.cs.repository.http;

/**
 * The CS server's answer envelope: {"code": int, "msg": String, "data": T}; code 0 = success.
 */
public class CSResponse<T> {

    public static final int CODE_SUCCESS = 0;
    /** the token is unknown or expired */
    public static final int CODE_USER_INVALID = 10004;

    private int code = -1;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "CSResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
