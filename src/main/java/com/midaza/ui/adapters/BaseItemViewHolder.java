/*
 * Base row holder recording which list position a recycled view is bound to.
 */
package com.midaza.ui.adapters;

import android.view.View;

public abstract class BaseItemViewHolder<T> {

	/**
	 * Stays -1 until setPosition runs; the constructor ignores its arguments.
	 */
	private int position = -1;

	public BaseItemViewHolder(View view, int position) {
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

}
