package com.velvibex.overseas.micasdk.repository.http.response;

/**
 * Envelope of every SDK server answer: {"code": int, "msg": String, "data": T}.
 * code 0 is success; other codes carry the server's message in msg
 * (e.g. 10004 user/token invalid, 40008 pay check needs a birthday).
 */
public class Response<T> {

    private int code;
    private String msg;
    private T data;

    public Response() {
    }

    public Response(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
