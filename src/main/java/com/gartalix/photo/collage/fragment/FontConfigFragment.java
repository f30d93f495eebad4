/*
 * Offers scale, rotation, opacity and reset controls for one sticker, the one that has focus when
 * the view is created. onCreateView captures that sticker, binds the views with Butter Knife and
 * then wires the listeners. The seek bar starts from the sticker's current alpha. Button actions
 * apply only when the captured sticker is a TextSticker, while the opacity bar works on any
 * sticker.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FontConfigFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = "FontTypesFragment";

    @Bind(R.id.fontScaleMax)
    ImageView fontScaleMax;
    @Bind(R.id.fontScaleMin)
    ImageView fontScaleMin;
    @Bind(R.id.fontRotationRight)
    ImageView fontRotationRight;
    @Bind(R.id.fontRotationLeft)
    ImageView fontRotationLeft;
    @Bind(R.id.opacitySeekBar)
    DiscreteSeekBar opacitySeekBar;
    @Bind(R.id.reset)
    ImageView reset;
    private CollageView collageView;
    private StickerView sticker;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        collageView = ((CollageActivity) getActivity()).getCollageView();
        // Captured once, so a later focus change does not retarget these controls; a focused
        // sticker must exist here, because initListener reads its alpha.
        sticker = collageView.getFocusSticker();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.font_config_layout, null);
        // Binding must come before initListener, because the @Bind fields stay null until this
        // call.
        ButterKnife.bind(this, root);
        initListener();
        return root;
    }

    private void initListener() {
        fontScaleMax.setOnClickListener(this);
        fontScaleMin.setOnClickListener(this);
        fontRotationRight.setOnClickListener(this);
        fontRotationLeft.setOnClickListener(this);
        reset.setOnClickListener(this);
        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                // Progress is treated as a transparency percentage, so 0 gives alpha 255 and 100
                // gives alpha 0.
                int alpha = (100 - discreteSeekBar.getProgress()) * 255 / 100;
                sticker.setAlpha(alpha);
                collageView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });
        // Inverse of the listener's mapping. Alpha 255 gives 255/2.55 = 100, so progress is 0;
        // alpha 128 gives 50.19, which truncates to 50, so progress is 50.
        opacitySeekBar.setProgress(100 - (int) (sticker.getAlpha() / 2.55));

    }


    @Override
    public void onClick(View v) {

        if (sticker instanceof TextSticker) {
            TextSticker ts = (TextSticker) sticker;
            switch (v.getId()) {
                case R.id.fontScaleMax:
                    // Passes 110% of the current text size to growBy; both the sticker and the
                    // collage are invalidated so the change is redrawn.
                    ts.growBy(ts.getTextSize() * (float) 1.1);
                    ts.invalidate();
                    collageView.invalidate();
                    break;
                case R.id.fontScaleMin:
                    // Same as above, with 90% of the current size.
                    ts.growBy(ts.getTextSize() * (float) 0.9);
                    ts.invalidate();
                    collageView.invalidate();

                    break;
                case R.id.fontRotationRight:
                    // The rotation buttons also sit inside the TextSticker check, so they do
                    // nothing for other sticker types.
                    sticker.rotateRight5();
                    collageView.invalidate();
                    break;
                case R.id.fontRotationLeft:
                    sticker.rotateLeft5();
                    collageView.invalidate();
                    break;
                case R.id.reset:
                    // Progress 0 maps to alpha 255 in the listener, so reset means fully opaque.
                    opacitySeekBar.setProgress(0);
                    break;
            }
        }
    }
}
