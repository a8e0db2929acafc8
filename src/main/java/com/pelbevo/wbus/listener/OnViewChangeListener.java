/*
 * Single-method callback that receives an int whenever the scrolling view changes.
 */
package com.pelbevo.wbus.listener;

/**
 * 滚动视图变化事件
 */
public interface OnViewChangeListener {
    void OnViewChange(int view);
}
