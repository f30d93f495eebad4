/*
 * Shows a horizontal strip of aspect-ratio icons and applies the tapped ratio either to the
 * focused SVG sticker or, when no such sticker has focus, to the whole collage. onCreateView gets
 * the CollageEditView from the hosting MainActivity and attaches a RatioAdapter whose icons and
 * ratio numbers are parallel arrays indexed by position. Each bind tints the icon whose ratio
 * matches the current target with the theme accent color. Each tap applies the ratio and then
 * rebinds every item so the highlight follows the new value.
 */
package com.gartalix.photo.collage.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;
import com.gartalix.photo.utils.ThemeUtils;

public class FragmentRatio extends AbsActionBarFragment {

    public static final String TAG = "AdjustFragment";

    /**
     * Set in onCreateView and read by the adapter on every bind and every click.
     */
    private CollageEditView collageView;

    private RecyclerView listView;

    public FragmentRatio() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((MainActivity) getActivity()).getCollageView();

        View bottomLayout = inflater.inflate(R.layout.bottom_bar_layout, null);
        listView = (RecyclerView) bottomLayout.findViewById(R.id.bottom_bar);

        RatioAdapter ratioAdapter = new RatioAdapter(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.bottom_list_item_width),
                getResources().getDimensionPixelSize(R.dimen.bottom_list_item_height));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);

        listView.setAdapter(ratioAdapter);
        return bottomLayout;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.ratio);
    }

    /**
     * ratios holds the icon resources and values the matching numbers. Both arrays must keep the
     * same length and order, because getItemCount counts one while getItem reads the other.
     */
    private class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {

        private int[] ratios;
        private float[] values;
        private Context mContext;

        private int itemWidth;
        private int itemHeight;

        public RatioAdapter(Context context, int itemWidth, int itemHeight) {
            mContext = context;

            ratios = new int[]{
                    R.drawable.ic_ratio11,
                    R.drawable.ic_ratio32,
                    R.drawable.ic_ratio23,
                    R.drawable.ic_ratio43,
                    R.drawable.ic_ratio34,
                    R.drawable.ic_ratio169,
                    R.drawable.ic_ratio916
            };
            // Each value is compared with a sticker's height divided by its width, so 3/2 belongs
            // with the tall 2:3 icon and 9/16 with the wide 16:9 icon.
            values = new float[]{
                    1,
                    (float) 2 / 3,
                    (float) 3 / 2,
                    (float) 3 / 4,
                    (float) 4 / 3,
                    (float) 9 / 16,
                    (float) 16 / 9
            };

            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public int getItemCount() {
            return ratios.length;
        }

        /**
         * Boxes the ratio at that position; callers unbox it again for comparison and for
         * setRatio.
         */
        public Float getItem(int i) {
            return values[i];
        }

        public long getItemId(int i) {
            return i;
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.ratio_item,
                    viewGroup, false);
            return new ViewHolder(root);
        }

        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Accent color from the current theme, used to tint the icon of the active ratio.
            int color = ThemeUtils.getColorAttrById(getActivity(), R.attr.theme_accent_color);

            Drawable drawable = getResources().getDrawable(ratios[position]);
            StickerView stickerView = collageView.getFocusSticker();

            // We want to highlight the drawable that have same ratio with sticker,
            // otherwise highlight the drawable that have same ratio with collage
            if (stickerView != null && stickerView instanceof SvgSticker) {
                // Example: a sticker 300 wide and 200 high gives 0.667, which rounds to 0.7; the
                // 2/3 entry also rounds to 0.7, so the 3:2 icon is lit. Both sides are rounded to
                // one decimal so sizes that only come close to a listed ratio still match.
                float ratio = stickerView.getHeight() / (float) stickerView.getWidth();
                ratio = (float) Math.round(ratio * 10) / 10;
                float drawableRatio = (float) Math.round(getItem(position) * 10) / 10;
                if (ratio == drawableRatio) {
                    // mutate() gives this drawable its own state, so the accent tint does not
                    // spread to other drawables loaded from the same resource.
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else if (collageView.getRatio() == (float) getItem(position)) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            holder.imageView.setImageDrawable(drawable);
            // The position is stored as a tag so the click listener can read which item was
            // tapped.
            holder.itemView.setTag(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    StickerView stickerView = collageView.getFocusSticker();
                    // The tap goes to the same target the bind step highlights: the focused SVG
                    // sticker if there is one, otherwise the collage.
                    if (stickerView != null && stickerView instanceof SvgSticker) {
                        ((SvgSticker) stickerView).setRatio(getItem(position));
                        // Requests a redraw so the sticker's new proportions appear.
                        collageView.invalidate();
                    } else {
                        collageView.setRatio(getItem(position));
                    }
                    // Rebinds every visible item so the highlight moves to the ratio that was just
                    // applied.
                    notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
            }
        }
    }
}
