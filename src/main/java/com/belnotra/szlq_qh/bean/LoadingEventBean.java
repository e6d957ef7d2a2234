package com.belnotra.szlq_qh.bean;

public class LoadingEventBean<T> {

    private String code;
    private String msg;
    private T data;

    public LoadingEventBean() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
