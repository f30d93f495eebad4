/*
 * Shows the adjustment panel for the collage's focused sticker: an alpha slider for any sticker,
 * and a margin slider shown only for SvgSticker. Slider changes are applied to whichever sticker
 * has focus at that moment, and each one is followed by a redraw. When the view is created, the
 * sliders are seeded from the focused sticker's current alpha and margin. The margin slider works
 * in dp while the sticker stores pixels, converted both ways through DensityUtil. goBack pops the
 * fragment back stack.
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
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;
import com.gartalix.photo.utils.DensityUtil;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class StickerAdjustFragment extends AbsActionBarFragment {

    private View root;

    private DiscreteSeekBar alphaSeekBar;
    private DiscreteSeekBar marginSeekBar;
    private View marginLayout;
    /**
     * Taken from CollageActivity, so this fragment requires that host type.
     */
    private CollageView collageView;

    public static final String TAG = "AdjustFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.sticker_adjust, null);

        alphaSeekBar = (DiscreteSeekBar) root.findViewById(R.id.alpha_seek_bar);
        marginSeekBar = (DiscreteSeekBar) root.findViewById(R.id.margin_seek_bar);
        marginLayout = root.findViewById(R.id.margin_layout);

        alphaSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Focus is looked up on every change, so the slider always targets the sticker
                // focused now; with no focused sticker the change is ignored.
                StickerView sticker = collageView.getFocusSticker();
                if (sticker != null) {
                    // The slider value is passed to the sticker unchanged as its alpha.
                    sticker.setAlpha(value);
                    collageView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        marginSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                StickerView sticker = collageView.getFocusSticker();
                // Only SvgSticker has a margin; other sticker types ignore this slider.
                if (sticker != null && sticker instanceof SvgSticker) {
                    ((SvgSticker) sticker).adjustMargin(DensityUtil.dip2px(getActivity(), value));
                    collageView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Both listeners dereference collageView, so it is assigned before the sliders are seeded
        // below.
        collageView = ((CollageActivity) getActivity()).getCollageView();

        StickerView sticker = collageView.getFocusSticker();
        if (sticker != null) {
            // Seeds the alpha slider with the sticker's current alpha, in the same units the
            // listener writes back.
            alphaSeekBar.setProgress(sticker.getAlpha());

            if (sticker instanceof SvgSticker) {
                // Converts the stored pixel margin back to dp, so the slider shows the same unit
                // its listener writes.
                int margin = DensityUtil.px2dip(getActivity(), ((SvgSticker) sticker).getMargin());
                marginSeekBar.setProgress(margin);
            }
        }

        // the margin control only applies to SVG stickers
        if (sticker != null && sticker instanceof SvgSticker) {
            marginLayout.setVisibility(View.VISIBLE);
        } else {
            marginLayout.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void goBack() {

        FragmentManager fm = getFragmentManager();
        // Pops the top back stack entry, returning to whatever was shown before this panel.
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.adjust);
    }
}
