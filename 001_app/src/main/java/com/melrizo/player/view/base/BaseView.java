package com.melrizo.player.view.base;

/**
 * What every screen driven by a BaseViewModel offers: a busy indicator while a request runs.
 */
public interface BaseView {
    void showLoading();

    void hideLoading();
}
