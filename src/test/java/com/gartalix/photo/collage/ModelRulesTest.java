package com.gartalix.photo.collage;

import android.graphics.Rect;

import com.gartalix.photo.collage.model.FrameMeta;
import com.gartalix.photo.collage.model.ImageMeta;
import com.gartalix.photo.collage.model.ShapeData;
import com.gartalix.photo.collage.model.SvgStickerData;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The model rules the editor's jobs rest on: image slots, sticker grid, frame and background metadata. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Each layer is a pair of groups, "bounds_" + id and id, each holding a 50x100 rect.
     */
    private static String layer(String id) {
        return "<g id=\"bounds_" + id + "\"><rect width=\"50\" height=\"100\"/></g><g id=\"" + id
                + "\"><rect width=\"50\" height=\"100\"/></g>";
    }

    // Paths fill the layout's layers in order, then the SVG stickers; missing paths leave nulls.
    @Test
    public void imagePathsFillLayersThenStickers() {
        Template t = new Template();
        t.layoutData = "<svg width=\"100\" height=\"100\" xmlns=\"http://www.w3.org/2000/svg\">"
                + layer("l1") + layer("l2") + "</svg>";
        ShapeData kept = new ShapeData();
        kept.layer = "l2";
        kept.angle = 90;
        ShapeData gone = new ShapeData();
        // Layer l9 is not in the layout, so this shape must not survive setImagePathList.
        gone.layer = "l9";
        t.addShape(gone);
        t.addShape(kept);
        t.addSvgSticker(new SvgStickerData());
        t.addSvgSticker(new SvgStickerData());

        // Shapes are rebuilt one per layout layer: l1 gets a new shape and l2 reuses the kept one,
        // angle and all. The third path goes to the first sticker.
        t.setImagePathList(Arrays.asList("a", "b", "c"));
        assertEquals(2, t.shapes.size());
        assertEquals("l1", t.shapes.get(0).layer);
        assertEquals("a", t.shapes.get(0).imagePath);
        assertSame(kept, t.shapes.get(1));
        assertEquals("b", kept.imagePath);
        assertEquals("c", t.svgs.get(0).imagePath);
        assertNull(t.svgs.get(1).imagePath);

        // A shorter list leaves every later slot null instead of keeping its old path.
        t.setImagePathList(Arrays.asList("x"));
        assertEquals("x", t.shapes.get(0).imagePath);
        assertNull(kept.imagePath);
        assertNull(t.svgs.get(0).imagePath);
    }

    // Stickers from a photo list go on a 3-column grid of width / 3 cells, also when 3 does not divide the width.
    @Test
    public void svgStickersLieOnAThreeColumnGrid() {
        Template t = new Template();
        t.width = 320;
        t.height = 300;
        t.addSvgSticker(Arrays.asList("a", "b", "c", "d", "e"));
        // Cells are 320 / 3 = 106 wide (integer division) and 300 / 3 = 100 high, after a 16
        // offset: lefts 16, 122, 228 and tops 16, 116.
        int[] lefts = {16, 122, 228, 16, 122};
        int[] tops = {16, 16, 16, 116, 116};
        for (int i = 0; i < 5; i++) {
            assertEquals("left " + i, lefts[i], t.svgs.get(i).left);
            assertEquals("top " + i, tops[i], t.svgs.get(i).top);
        }
        assertEquals("d", t.svgs.get(3).imagePath);
    }

    // A frame URL's query makes a tiled frame, its rects scaled from density d to the screen's.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void frameUrlQueryMakesATiledFrame() {
        String url = "file:///android_asset/frame/2.png";
        // xxhdpi is density 3 and d=4, so rects scale by 3/4: rb 80_80_40_40 becomes (60,60,90,90)
        // and w=120 becomes 90. The fractional left rect lands on (0,30,17,62).
        String query = "?w=120&h=120&d=4&l=1_41_21_41&t=40_0_40_20&r=100_40_20_40&b=40_100_40_20"
                + "&lt=0_0_40_40&rt=80_0_40_40&rb=80_80_40_40";
        FrameMeta tiled = FrameMeta.getFrameMetaByUrl(url + query + "&lb=0_80_40_40", 600, 600);
        assertEquals(FrameMeta.REPEAT, tiled.scaleType);
        assertEquals(url, tiled.url);
        assertEquals(new Rect(0, 30, 17, 62), tiled.left());
        assertEquals(new Rect(60, 60, 90, 90), tiled.rightBottom());
        assertEquals(new Rect(0, 60, 30, 90), tiled.leftBottom());
        assertEquals(90, tiled.scaleWidth());

        // Without the lb corner the query makes no tiled frame: FIT_XY, with the query dropped
        // from the url.
        FrameMeta noCorner = FrameMeta.getFrameMetaByUrl(url + query, 600, 600);
        assertEquals(FrameMeta.FIT_XY, noCorner.scaleType);
        assertEquals(url, noCorner.url);

        FrameMeta plain = FrameMeta.getFrameMetaByUrl(url, 600, 600);
        assertEquals(FrameMeta.FIT_XY, plain.scaleType);
        assertEquals(url, plain.url);
        // An empty url yields null, not a default frame.
        assertNull(FrameMeta.getFrameMetaByUrl("", 600, 600));
    }

    // A background file name carries its size, text offsets and tiling after "__".
    @Test
    public void backgroundFileNameCarriesItsMetadata() {
        // After "__", the fields w, h, l, t, r, b and s each end in "_".
        ImageMeta m = Utils.getImageMetaByUrl("file:///android_asset/bg/all_img/p2_1__w100_h50_l5_t6_r7_b8_s1_.png");
        assertEquals(Arrays.asList(100, 50, 5, 6, 7, 8, 1),
                Arrays.asList(m.width, m.height, m.offsetLeft, m.offsetTop, m.offsetRight, m.offsetBottom, m.scaleType));
        assertEquals(1, Utils.getScaleType("file:///android_asset/bg/all_img/p2_1__s1_.png"));

        // A name without "__" keeps its url and leaves every number 0.
        ImageMeta none = Utils.getImageMetaByUrl("file:///android_asset/bg/icon/c_ffffff.png");
        assertEquals("file:///android_asset/bg/icon/c_ffffff.png", none.url);
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), Arrays.asList(none.width, none.height,
                none.offsetLeft, none.offsetTop, none.offsetRight, none.offsetBottom, none.scaleType));
        assertNull(Utils.getImageMetaByUrl(null));
        assertEquals(0, Utils.getScaleType(null));
    }
}
