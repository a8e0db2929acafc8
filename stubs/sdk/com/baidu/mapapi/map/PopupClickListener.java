package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK v2 PopupClickListener: a tap on a shown popup that its view
 * does not take itself.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
