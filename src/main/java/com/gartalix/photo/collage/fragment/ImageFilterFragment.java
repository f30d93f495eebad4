/*
 * Shows a horizontal strip of filter previews for the CollageView's focused image and applies the
 * tapped filter to that image's shape. onCreateView records the focused image URI and attaches a
 * FilterAdapter. Each bind loads that image through Picasso at thumbnail size, runs the position's
 * GPUImage filter on it inside a Transformation, and labels it with the filter name. Filter names
 * and filter types come from GPUImageFilterTools' list and are read in parallel by position. A tap
 * sets the filter name on the focused ImageShape and redraws the view.
 */
package com.gartalix.photo.collage.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.utils.GPUImageFilterTools;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.ImageShape;
import com.gartalix.photo.utils.DensityUtil;
import com.squareup.picasso1.Picasso;
import com.squareup.picasso1.Transformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ImageFilterFragment extends AbsActionBarFragment {

    /**
     * The hosting activity, stored so the Picasso transformation can create a GPUImage with it.
     */
    private Context context;
    private RecyclerView bottomBar;
    /**
     * Read once in onCreateView; every preview in the strip is built from this URI.
     */
    private String imageUri;
    private CollageView collageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((CollageActivity) getActivity()).getCollageView();
        imageUri = collageView.getFocusImage();
        context = getActivity();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);
        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);
        FilterAdapter filterAdapter = new FilterAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(filterAdapter);

        return root;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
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
        return getString(R.string.effect);
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        private Context mContext;

        public FilterAdapter(Context context) {
            mContext = context;
        }

        /**
         * Returns null instead of throwing when the lookup fails, such as for an index past the
         * end of the names list.
         */
        public String getItem(int i) {
            String name = null;
            try {
                name = GPUImageFilterTools.getFilterList().names.get(i);
            } catch (Exception e) {

            }
            return name;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = View.inflate(mContext, R.layout.filter_bottom_bar_item, null);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // With no focused image there is nothing to preview, so the holder is left unchanged.
            if (imageUri == null || TextUtils.isEmpty(imageUri)) {
                return;
            }

            // filters and names share indices, so one position picks both the filter type and its
            // label.
            final GPUImageFilterTools.FilterType type = GPUImageFilterTools.getFilterList().filters.get(position);
            final GPUImageFilter filter = GPUImageFilterTools.createFilterForType(mContext, type);

            BaseApplication.getInstance().getPicasso()
                    .load(imageUri)
                    .priority(Picasso.Priority.HIGH)
                    .resizeDimen(R.dimen.bottom_image_width, R.dimen.bottom_image_height)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // If no filter was created for this type, the source bitmap is
                            // returned unchanged.
                            Bitmap bitmap = source;
                            if (filter != null) {
                                Bitmap filteredImg = null;
                                GPUImage gpuImage = new GPUImage(context);
                                gpuImage.setImage(source);
                                gpuImage.setFilter(filter);
                                filteredImg = gpuImage.getBitmapWithFilterApplied();
                                // A Picasso transformation that returns a new bitmap must recycle
                                // its input. The recycle is skipped when GPUImage returns the same
                                // object, because that bitmap is still the result.
                                if (source != filteredImg) {
                                    source.recycle();
                                }
                                bitmap = filteredImg;
                                // Frees GPUImage's hold on the image once the filtered bitmap has
                                // been taken.
                                gpuImage.deleteImage();
                                gpuImage = null;
                            }
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            // Picasso caches transformed results by this key, so each filter name
                            // gets its own cached thumbnail of the same URI.
                            return "filter_" + getItem(position);
                        }
                    }).centerCrop().into(viewHolder.imageView);
            // 30 px is converted to a dp number, and setTextSize reads that number as sp.
            viewHolder.textView.setTextSize(DensityUtil.px2dip(mContext, 30.0F));
            viewHolder.textView.setText(getItem(position));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The focused shape is looked up at tap time, so the filter goes to whichever
                    // shape has focus then; nothing happens when none does.
                    ImageShape shape = collageView.getFocusImageShape();
                    if (shape != null) {
                        shape.setImgFilter(getItem(position));
                        collageView.invalidate();
                    }
                }
            });
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            // The item count comes from names, so the filters list must be at least as long for
            // the lookup in onBindViewHolder to succeed.
            return GPUImageFilterTools.getFilterList().names.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;
            View rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                textView = (TextView) itemView.findViewById(R.id.name);
                rootView = itemView;
            }
        }
    }
}
