/*
 * Lists collage templates grouped by how many images they hold and rebuilds the CollageEditView
 * from the template the user taps. onCreateView picks a starting image count from the current
 * collage, loads the category list and that count's template list from JSON assets, and makes
 * category taps reload the template list from the chosen category's URL. Template taps pass the
 * Template to initCollage.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.adapter.MaterialListCateAdapter;
import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.adapter.base.RecyclerViewAdapter;
import com.gartalix.photo.collage.model.MaterialCate;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;

public class FragmentTemplateList extends AbsActionBarFragment {

    public static final String TAG = "TemplateFragment";

    public static String DEFAULT_URL = "file:///android_asset/json/tpl_N.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/tpl_cate.json";

    private CollageEditView collageView;
    private MaterialListAdapter<Template> templateListAdapter;
    private MaterialListCateAdapter templateListCateAdapter;

    /**
     * Image count that chooses the first template file. It is set in onCreateView to the collage's
     * SVG shape count, or 3 when there is no collage, and capped at 7.
     */
    private int curTemplateImageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((MainActivity)getActivity()).getCollageView();

        View mainView = inflater.inflate(R.layout.bottom_template_list, null);
        RecyclerView recyclerView = (RecyclerView)mainView.findViewById(R.id.recyclerView);
        RecyclerView cateRecyclerView = (RecyclerView)mainView.findViewById(R.id.templateCateRecyclerView);

        if (collageView.getCollage() != null) {
            curTemplateImageCount = collageView.getCollage().getSvgShapeCount();
        } else {
            curTemplateImageCount = 3;
        }
        // Counts above 7 are clamped, so 9 shapes become 7. No lower bound is applied, so a
        // collage with 0 shapes gives 0 here.
        curTemplateImageCount = curTemplateImageCount >= 7 ?7:curTemplateImageCount;

        // The count minus one goes to the category adapter; for example, a three-image collage
        // passes 2.
        templateListCateAdapter = new MaterialListCateAdapter(getContext(), getDefaultCateUrl(), curTemplateImageCount - 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cateRecyclerView.setLayoutManager(layoutManager);
        cateRecyclerView.setHasFixedSize(true);
        cateRecyclerView.setAdapter(templateListCateAdapter);

        // Starts with the template file for the current image count, so the first list shown
        // matches the collage being edited.
        templateListAdapter = new MaterialListAdapter<>(getContext(), getDefaultUrl(curTemplateImageCount), Template.class);
        LinearLayoutManager templateLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(templateLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(templateListAdapter);

        templateListCateAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int)view.getTag();
                MaterialCate materialCate = templateListCateAdapter.getItem(position);
                if (templateListAdapter != null) {
                    templateListAdapter.loadData(materialCate.url);
                }
            }
        });

        templateListAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter stores each item's position as its view tag.
                int position = (int)view.getTag();
                Template template = templateListAdapter.getItem(position);
                // Replaces the current collage layout with the tapped template.
                collageView.initCollage(template);
            }
        });

        templateListCateAdapter.loadData();
        templateListAdapter.loadData();

        return mainView;
    }

    public String getDefaultUrl(int num) {
        return DEFAULT_URL.replaceFirst("N", String.valueOf(num));
    }

    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.template);
    }
}
