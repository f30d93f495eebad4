/*
 * Shows a single discrete seek bar that sets the margin of the long collage. onCreateView caps the
 * bar at 24 dp in pixels and sends every change to LongImageView.setMargin. onStart fetches the
 * view and moves the bar to the view's current margin. goBack pops the back stack to return to the
 * bar underneath.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.LongCollageActivity;
import com.gartalix.photo.collage.view.LongImageView;
import com.gartalix.photo.utils.DensityUtil;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LongCollageMargin extends AbsActionBarFragment {
    public LongCollageMargin() {
        // Required empty public constructor
    }
    public static final String TAG = "LongCollageMargin";
    private LongImageView collageView;
    private DiscreteSeekBar seekBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View shapeSizeAdjust = inflater.inflate(R.layout.long_collage_margin, null);
        seekBar = (DiscreteSeekBar) shapeSizeAdjust.findViewById(R.id.margin_seek_bar);
        // The maximum is 24 dp converted to pixels, so progress values are pixel margins; at 3x
        // density the range is 0 to 72.
        seekBar.setMax(DensityUtil.dip2px(getActivity(), 24));
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Applies the value whether or not fromUser is set; collageView is only assigned
                // in onStart, before the user can drag the bar.
                collageView.setMargin(value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        return shapeSizeAdjust;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetched on every start, so the bar reflects the margin the view has now each time the
        // panel is shown.
        collageView = ((LongCollageActivity)getActivity()).getCollageView();
        int margin = collageView.getMargin();
        seekBar.setProgress(margin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.adjust);
    }
}
