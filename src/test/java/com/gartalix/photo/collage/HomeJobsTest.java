package com.gartalix.photo.collage;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    // J1: the home pagers show tpl.json split by isDrag; an icon opens the editor on its template.
    @Test
    public void templateIconOpensTheEditorOnItsTemplate() throws Exception {
        TemplateActivity home = Host.home();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpNormalTpl)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.diyTpl)).getAdapter().getCount());
        MainActivity editor = Host.editor(home, 1);
        Template template = (Template) editor.getIntent().getSerializableExtra("template");
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        assertEquals(template.getLayers().size(), view.getCollage().getSVGShapeList().size());
    }
}
