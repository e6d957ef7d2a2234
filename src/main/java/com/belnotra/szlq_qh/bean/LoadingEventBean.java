package com.belnotra.szlq_qh.bean;

import com.belnotra.szlq_qh.event.LoadingEvent;

/**
 * 与 LoadingEvent 相同的 {code,msg,data} 结构（失败时发给页面）
 */
public class LoadingEventBean<T> extends LoadingEvent<T> {
}
