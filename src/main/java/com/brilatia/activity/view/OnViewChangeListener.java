/*
 * Callback that reports a change of view as an int.
 */
package com.brilatia.activity.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
