/*
 * Contract for panels: an action-bar title and a back action.
 */
package com.gartalix.photo.collage.fragment;

public interface CollageActionBar {
    String getTitle();

    void goBack();
}
