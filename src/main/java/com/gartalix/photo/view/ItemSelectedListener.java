/*
 * Callbacks for a view becoming selected and later unselected.
 */
package com.gartalix.photo.view;

import android.view.View;

public interface ItemSelectedListener {
	void onSelected(View v);

    void onUnselected(View v);
}
