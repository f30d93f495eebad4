/*
 * Describes a collage template: SVG layout data with named layers, size, background, frame, and
 * lists of shape, text, image and SVG sticker data. Static helpers load templates from the bundled
 * tpl.json asset into an application-wide map keyed by image counts 1 to 7, and pick a random or
 * the first template from it, falling back to EMPTY. setImagePathList gives image paths first to
 * the layout layers, in getLayers order, and then to svgs. getImageCountForSelect counts those
 * same slots.
 */
package com.gartalix.photo.collage.model;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.utils.FileUtil;
import com.svgandroid.SVGParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Template extends Material {

	public static final int COLLAGE_MAX_IMAGE_COUNT = 10;
	public static final int SCRAPBOOK_MAX_IMAGE_COUNT = 9;
	/**
	 * EMPTY is a single shared 120x160 placeholder with one grey rect. The lookup methods return
	 * this same instance, so changing it affects every later caller.
	 */
	public static final Template EMPTY = new Template();
	public static final String EMPTY_LAYOUT_DATA = "<svg width=\"120\" height=\"160\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:svg=\"http://www.w3.org/2000/svg\"><rect style=\"fill:#cccccc;\" width=\"120\" height=\"160\" y=\"0\" x=\"0\"/></svg>";
	static {
		EMPTY.id = 0l;
		EMPTY.margin = -1;
		EMPTY.width = 120;
		EMPTY.height = 160;
		EMPTY.layoutData = EMPTY_LAYOUT_DATA;
		EMPTY.bgUrl = "file:///android_asset/bg/all_img/p2_1__s1_.png";
	}
	/** 图片间隔像素 */
	public int margin;
	public int width;
	public int height;
	public String bgUrl;
	public String frameUrl;
	public int bgColor;
	public int round;
	public int imageCount;
	public boolean isDrag;
	public long modifyTime;
	public List<ShapeData> shapes;
	public List<TextStickerData> texts;
	public List<ImageStickerData> images;

	public List<SvgStickerData> svgs;

	public static Map<Integer, String> TEMPLATE_JSON_MAP;

	/**
	 * The map is loaded lazily on the first call. Counts above 7 are clamped, so a request for 9
	 * images picks from the 7-image list.
	 */
	public static Template getRandomTemplate(Context context, int imageCount) {
		if (imageCount <= 0)
			return EMPTY;
		// templates are grouped for 1 to 7 images
		if (imageCount > 7) {
			imageCount = 7;
		}
		if (BaseApplication.getInstance().materialTemplateMap == null)
			initTemplateData();
		List<Template> templateList = BaseApplication.getInstance().materialTemplateMap.get(imageCount);
		if (templateList != null && !templateList.isEmpty()) {
			Random rand = new Random();
			int index = rand.nextInt(templateList.size());
			return templateList.get(index);
		} else {
			return EMPTY;
		}

	}

	/**
	 * This needs materialTemplateMap to be loaded already, by initTemplateData or an earlier
	 * getRandomTemplate call. Unlike getRandomTemplate, it does not load the map itself.
	 */
	public static Template getDefaultTemplate(Context context, int imageCount) {

		if (imageCount <= 0) {
			return EMPTY;
		} else {
			if (imageCount > 7)
				imageCount = 7;
			List<Template> templateList = BaseApplication.getInstance().materialTemplateMap.get(imageCount);
			if (templateList != null && !templateList.isEmpty()) {
				return templateList.get(0);
			} else {
				return EMPTY;
			}
		}

	}

	/**
	 * The parsed list is stored with setMaterialListData before the map is built. The map is then
	 * filled by asking the application for the list for each count from 1 to 7.
	 */
	public static void initTemplateData() {
		String tpl_str = FileUtil.getString(BaseApplication.getInstance(),
				Uri.parse("file:///android_asset/json/tpl.json"));
		Gson g = new Gson();
		MaterialList<Template> tlist = g.fromJson(tpl_str, new TypeToken<MaterialList<Template>>() {
		}.getType());
		BaseApplication.getInstance().setMaterialListData(tlist);
		Map<Integer, List<Template>> templateMap = new HashMap<Integer, List<Template>>();
		templateMap.put(1, BaseApplication.getInstance().getTemplateListForCount(1));
		templateMap.put(2, BaseApplication.getInstance().getTemplateListForCount(2));
		templateMap.put(3, BaseApplication.getInstance().getTemplateListForCount(3));
		templateMap.put(4, BaseApplication.getInstance().getTemplateListForCount(4));
		templateMap.put(5, BaseApplication.getInstance().getTemplateListForCount(5));
		templateMap.put(6, BaseApplication.getInstance().getTemplateListForCount(6));
		templateMap.put(7, BaseApplication.getInstance().getTemplateListForCount(7));
		BaseApplication.getInstance().setMaterialTemplateMap(templateMap);
	}

	/**
	 * This is a linear search that returns the first shape whose layer equals the given name, or
	 * null. A null layer throws.
	 */
	public ShapeData getShapeData(String layer) {
		if (shapes != null) {
			for (ShapeData shape : shapes) {
				if (layer.equals(shape.layer))
					return shape;
			}
		}

		return null;
	}

	public void addShape(ShapeData shape) {
		if (shapes == null)
			shapes = new ArrayList<ShapeData>();
		shapes.add(shape);
	}

	public void addTextSticker(TextStickerData text) {
		if (texts == null)
			texts = new ArrayList<TextStickerData>();
		texts.add(text);
	}

	public void addImageSticker(ImageStickerData image) {
		if (images == null)
			images = new ArrayList<ImageStickerData>();
		images.add(image);
	}

	public void addSvgSticker(SvgStickerData svg) {
		if (svgs == null)
			svgs = new ArrayList<SvgStickerData>();
		svgs.add(svg);
	}

	/**
	 * With layers {l1, l2}, two svgs and three paths, l1 gets p0, l2 gets p1, svg 0 gets p2, and
	 * svg 1 gets null. If there are no layers, shapes stays unchanged and svg stickers take paths
	 * from index 0.
	 */
	public void setImagePathList(List<String> list) {
		if (list == null)
			return;
		int imageSize = list.size();
		// 赋值给 shapes
		Set<String> layers = getLayers();
		int layerSize = layers == null ? 0 : layers.size();
		if (layerSize > 0) {
			int count = 0;
			// Shapes are rebuilt in layer order. An existing shape is reused when its layer
			// matches, and shapes whose layer is no longer in the layout are dropped.
			List<ShapeData> shapeList = new ArrayList<ShapeData>();
			for (String layer : layers) {
				ShapeData s = getShapeData(layer);
				if (s == null)
					s = new ShapeData();
				s.layer = layer;
				s.imagePath = imageSize > count ? list.get(count) : null;
				shapeList.add(s);
				count++;
			}

			this.shapes = shapeList;
		}

		// 赋值给 svgs
		if (svgs != null) {
			for (int i = 0; i < svgs.size(); i++) {
				svgs.get(i).imagePath = imageSize > i + layerSize ? list.get(i + layerSize) : null;
			}
		}

	}

	/**
	 * Each path becomes a new SVG sticker appended to svgs. The grid index restarts at 0 on every
	 * call.
	 */
	public void addSvgSticker(List<String> imagePathList) {
		if (imagePathList == null)
			return;
		int i = 0;
		for (String path : imagePathList) {
			SvgStickerData sticker = new SvgStickerData();
			sticker.imagePath = path;
			// lay the stickers out on a 3-column grid
			int range = width / 3;
			int inset = 16;
			// With width 300, range is 100, so i=4 gives x=100 and y=height/3, which is row 1.
			int x = range * (i % 3);
			int y = i / 3 * (height / 3);
			// Each cell is inset 16 px on every side. With width 300 and height 300, pic_w and
			// pic_h are both 68, so the sticker for i=0 spans 16 to 84 on both axes.
			int pic_w = range - inset * 2;
			int pic_h = height / 3 - inset * 2;
			sticker.left = x + inset;
			sticker.top = y + inset;
			sticker.right = x + inset + pic_w;
			sticker.bottom = y + inset + pic_h;
			sticker.margin = SVGParser.DEFAULT_STROKE_WIDTH_FACT;
			sticker.data = "<svg width=\"" + pic_w + "\" height=\"" + pic_h
					+ "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:svg=\"http://www.w3.org/2000/svg\"><g id=\"bounds_l1\" display=\"none\"> <rect  fill=\"#FFFFFF\" stroke=\"#000000\" width=\""
					+ pic_w + "\" height=\"" + pic_h
					+ "\" /></g><g id=\"l1\"><rect style=\"fill:#cccccc;stroke:white;stroke-width:%;\" width=\""
					+ pic_w + "\" height=\"" + pic_h + "\" y=\"0\" x=\"0\"/></g></svg>";
			sticker.alpha = 0xff;
			addSvgSticker(sticker);
			i++;
		}

	}

	/**
	 * Counts the fillable slots, layout layers plus svg stickers, which matches how
	 * setImagePathList hands out paths.
	 */
	public int getImageCountForSelect() {
		Set<String> layerSet = SVGParser.parseLayersWithBound(layoutData);
		int layerSize = layerSet == null ? 0 : layerSet.size();
		int svgSize = svgs == null ? 0 : svgs.size();
		return layerSize + svgSize;
	}

	public Set<String> getLayers() {
		return SVGParser.parseLayersWithBound(layoutData);
	}

	/**
	 * This is a shallow copy. The sticker and shape lists are the same instances, so adding to one
	 * of them through the copy also changes the original. imageCount, isDrag and modifyTime are
	 * not copied.
	 */
	public Template copy() {
		Template t = new Template();
		t.id = this.id;
		t.margin = margin;
		t.width = this.width;
		t.height = this.height;
		t.layoutData = this.layoutData;
		t.bgUrl = this.bgUrl;
		t.bgColor = this.bgColor;
		t.frameUrl = this.frameUrl;
		t.iconUrl = this.iconUrl;
		t.round = this.round;
		t.shapes = this.shapes;
		t.texts = this.texts;
		t.images = this.images;
		t.svgs = this.svgs;
		return t;
	}
}
