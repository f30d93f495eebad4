/*
 * Shows a color wheel with opacity and saturation/value bars and passes color changes to a
 * listener supplied by the caller. The caller must call setOnColorChangedListener before the view
 * is created, because onCreateView hands the stored listener to the picker only once. goBack pops
 * the fragment off the back stack.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.view.CollageEditView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorFragment extends AbsActionBarFragment {
    public final static String TAG = "ColorFragment";
    private CollageEditView collageView;
    /**
     * Read only in onCreateView, so a listener set after the view exists never reaches the picker.
     */
    private ColorPicker.OnColorChangedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        collageView = ((MainActivity) getActivity()).getCollageView();
        View colorLayout = inflater.inflate(R.layout.holocolorpicker_layout, null);

        ColorPicker picker = (ColorPicker) colorLayout.findViewById(R.id.picker);
        OpacityBar opBar = (OpacityBar) colorLayout.findViewById(R.id.opacity_bar);
        SVBar svBar = (SVBar) colorLayout.findViewById(R.id.saturation_bar);
        // Both bars are attached to this picker, so their adjustments feed into the color it
        // reports.
        picker.addOpacityBar(opBar);
        picker.addSVBar(svBar);
        picker.setOnColorChangedListener(listener);

        return colorLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setOnColorChangedListener(ColorPicker.OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return getString(R.string.color);
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
