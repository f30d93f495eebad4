/*
 * Builds a palette of font colors from a string-array resource and applies a tapped swatch to the
 * focused text sticker. initData parses the strings into color ints and slices them into rows that
 * alternate between 8 and 7 colors. onCreateView then walks the inflated layout row by row,
 * painting each circular swatch and storing its color as the view's tag. The click handler reads
 * the color back from that tag, so the tag, not the loop state, carries the value.
 */
package com.gartalix.photo.collage.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;
import com.gartalix.photo.view.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontColorFragment extends Fragment {
    public final static String TAG = "FontColorFragment";
    private CollageView collageView;
    private Context context;
    private List<int[]> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();
        // Must run before the loop below, which reads data; it rebuilds the list on each call, so
        // recreating the view does not duplicate rows.
        initData();
        // The host must be a CollageActivity, or this cast throws.
        collageView = ((CollageActivity) getActivity()).getCollageView();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.font_color_layout, null);
        // Row i of the layout takes color row i from data, so the layout's row count and per-row
        // swatch count must match what initData builds, or get or color[j] throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) root.getChildAt(i);
            final int[] color = data.get(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                ViewGroup viewGroup = (ViewGroup) linearLayout.getChildAt(j);
                CircleImageView imageView = (CircleImageView) viewGroup.getChildAt(0);
                imageView.setImageDrawable(new ColorDrawable(color[j]));
                viewGroup.setTag(color[j]);
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The focused sticker is looked up at tap time; a null or non-text sticker
                        // fails instanceof, and the tap does nothing.
                        StickerView sv = collageView.getFocusSticker();
                        if (sv instanceof TextSticker) {
                            ((TextSticker) sv).updateColor((int) v.getTag());
                        }
                    }
                });
            }
        }
        return root;
    }

    public void initData() {
        data = new ArrayList<>();
        String[] colorStr = getContext().getResources().getStringArray(R.array.FontColorStr);

        if (colorStr != null) {
            int[] fontColor = new int[colorStr.length];
            for (int i = 0; i < colorStr.length; i++) {
                // Color.parseColor throws IllegalArgumentException on an entry it cannot parse,
                // which aborts view creation.
                fontColor[i] = Color.parseColor(colorStr[i]);
            }
            // With 8 or fewer colors the loop never runs, and data stays empty.
            int moreRows = fontColor.length > 8 ? 1 : 0;
            int start = 0;
            int end = 0;
            int row = 1;
            while (moreRows == 1) {

                // Odd rows take 8 colors and even rows take 7. For 23 colors, row 1 covers 0..8,
                // row 2 covers 8..15 and row 3 covers 15..23; end then equals the length, and the
                // loop stops.
                if (row % 2 == 0) {
                    end = start + 7;
                } else {
                    end = start + 8;
                }

                // When end passes the array length, copyOfRange pads the tail with 0, a fully
                // transparent color; 20 colors would give row 3 three such entries.
                int[] array = Arrays.copyOfRange(fontColor, start, end);
                start = end;
                data.add(array);
                moreRows = end < fontColor.length ? 1 : 0;
                row++;
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
