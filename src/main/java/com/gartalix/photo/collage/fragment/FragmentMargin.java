/*
 * Lets the user set the collage's stroke width and, for rectangular layouts only, its corner
 * rounding with two discrete seek bars that work in dp. onCreateView inflates the panel and
 * connects each bar to the CollageView, turning the chosen dp value into pixels on every change.
 * onStart gets the CollageView from the hosting CollageActivity and loads the current pixel values
 * back into the bars as dp. goBack pops this fragment off the back stack.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.utils.DensityUtil;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragmentMargin extends AbsActionBarFragment {

    public static final String TAG = "AdjustFragment";

    /**
     * Stays null until onStart runs, and both seek bar listeners read it, so they rely on onStart
     * having run before any progress change reaches them.
     */
    private CollageView collageView;

    private DiscreteSeekBar seekBar;
    private DiscreteSeekBar roundSeekBar;

    /**
     * Holds the rounding controls; onStart hides it whenever the collage is not a rectangular
     * layout.
     */
    private View roundLayout;

    public FragmentMargin() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View shapeSizeAdjust = inflater.inflate(R.layout.fragment_margin, null);
        roundLayout = shapeSizeAdjust.findViewById(R.id.round_layout);

        seekBar = (DiscreteSeekBar) shapeSizeAdjust.findViewById(R.id.margin_seek_bar);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The bar's value is taken as dp and converted to pixels before the view is
                // adjusted, so the bar scale is the same on every screen density.
                collageView.adjustStrokeWidth(DensityUtil.dip2px(getActivity(), value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        roundSeekBar = (DiscreteSeekBar) shapeSizeAdjust.findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Same dp-to-pixel conversion as the stroke bar, applied to the corner radius.
                collageView.adjustRound(DensityUtil.dip2px(getActivity(), value));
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

    public void onStart() {
        super.onStart();
        // Assigned here, before the setProgress calls below, so the listeners set up in
        // onCreateView have a view to adjust whenever a bar moves.
        collageView = ((CollageActivity) getActivity()).getCollageView();
        float size = collageView.getCollage().getStrokeWidth();
        // The collage stores the width in pixels, so it is converted to dp to match the bar's
        // scale.
        int dpSize = DensityUtil.px2dip(getActivity(), size);
        seekBar.setProgress(dpSize);

        // Rounding applies only to rectangular layouts, so the round bar is shown and filled only
        // in that case.
        if (!collageView.getCollage().isRectLayout()) {
            roundLayout.setVisibility(View.GONE);
        } else {
            roundLayout.setVisibility(View.VISIBLE);
            float round = collageView.getCollage().getRound();
            dpSize = DensityUtil.px2dip(getActivity(), round);
            roundSeekBar.setProgress(dpSize);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        // Returns to the previous panel by popping this fragment's back-stack entry.
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.adjust);
    }
}
