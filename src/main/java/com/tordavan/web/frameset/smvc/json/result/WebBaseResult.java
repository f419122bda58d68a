/*
 * Serializable result of a web operation, made of a status word and a message. The static
 * factories set the status to "ok", "fail" or "timeout", while the public constructor and setters
 * allow any value.
 */
package com.tordavan.web.frameset.smvc.json.result;

import java.io.Serializable;

/**
 * Web请求操作通用返回结果
 */
public class WebBaseResult implements Serializable {

    private static final long serialVersionUID = 5930403654801784885L;

    /**
     * A result built with the no-argument constructor reads as "ok" until setStat changes it.
     */
    private String stat = "ok";

    private String msg;

    public WebBaseResult() {
    }

    private WebBaseResult(String stat, String msg) {
        this.stat = stat;
        this.msg = msg;
    }

    /**
     * Routes to the success or the fail factory: retMessage(false, "x") gives stat "fail" with msg
     * "x".
     */
    public static WebBaseResult retMessage(boolean success, String msg) {
        return success ? retSuccessMessage(msg) : retFailMessage(msg);
    }

    public static WebBaseResult retSuccessMessage(String msg) {
        return new WebBaseResult("ok", msg);
    }

    public static WebBaseResult retFailMessage(String msg) {
        return new WebBaseResult("fail", msg);
    }

    public static WebBaseResult retTimeOutMessage(String msg) {
        return new WebBaseResult("timeout", msg);
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
