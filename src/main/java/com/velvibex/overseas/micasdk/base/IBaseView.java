package com.velvibex.overseas.micasdk.base;

/**
 * Marker of the views (pages) a BasePresenter reports to.
 */
public interface IBaseView {
}
