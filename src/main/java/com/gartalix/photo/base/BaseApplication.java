package com.gartalix.photo.base;

import android.app.Application;
import android.os.Environment;

import com.gartalix.photo.collage.model.MaterialList;
import com.gartalix.photo.collage.model.Template;
import com.squareup.picasso1.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application singleton: holds the loaded template list, the templates grouped by photo
 * count, and the persistent settings.
 */
public class BaseApplication extends Application {

    /** Folder that saved collages are written to; made by the save code before writing. */
    public static String SAVE_PATH;

    static {
        // Runs once at class load and only builds the path string; no folder is created here.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SAVE_PATH = new File(pictures, "PhotoCollage").getAbsolutePath();
    }

    private static BaseApplication instance;

    public MaterialList<Template> materialList;

    public Map<Integer, List<Template>> materialTemplateMap;

    private AppConfig configuration;

    /**
     * Null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the config is built, so getInstance works from here on.
        instance = this;
        configuration = new AppConfig(this);
    }

    public AppConfig getConfiguration() {
        return configuration;
    }

    public Picasso getPicasso() {
        return Picasso.with(this);
    }

    /**
     * Null until setMaterialListData is called.
     */
    public MaterialList<Template> getData() {
        return materialList;
    }

    public void setMaterialListData(MaterialList<Template> materialList) {
        this.materialList = materialList;
    }

    public void setMaterialTemplateMap(Map<Integer, List<Template>> materialTemplateMap) {
        this.materialTemplateMap = materialTemplateMap;
    }

    /**
     * Templates whose layout has exactly count photo layers (imageCount in the JSON is not
     * trusted); empty when none match.
     */
    public List<Template> getTemplateListForCount(int count) {
        List<Template> result = new ArrayList<Template>();
        if (materialList == null || materialList.items == null) {
            return result;
        }
        for (Template t : materialList.items) {
            Set<String> layers = t.getLayers();
            // A template with null layers counts as 0, so count 0 selects those.
            int n = layers == null ? 0 : layers.size();
            // Example: a template with 3 layers appears only in the list for count 3.
            if (n == count) {
                result.add(t);
            }
        }
        return result;
    }
}
