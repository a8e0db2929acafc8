/*
 * Callback that receives the position of a clicked item.
 */
package com.pelbevo.core.widget.flashview;

public interface FlashViewListener {
	
	public void onClick(int position);

}
