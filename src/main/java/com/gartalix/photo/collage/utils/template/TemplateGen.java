/*
 * Scans a fixed folder of SVG files and wraps each file's text in a Tpl whose id is 99900 plus the
 * number that follows the first character of the file name, and whose icon URL points to a
 * same-named PNG in the Android assets. It collects the Tpl objects into one TpList and writes it
 * as JSON with Gson to a fixed output path.
 */
package com.gartalix.photo.collage.utils.template;

import com.google.gson.Gson;
import com.gartalix.photo.collage.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TemplateGen {

    public static void main(String[] args) throws IOException {
        File file = new File("F:/work/svg");
        // listFiles returns null when the path is missing or not a directory, and the loop then
        // throws a NullPointerException.
        File[] svgFiles = file.listFiles();

        TpList tl = new TpList();
        tl.title = "test";
        tl.imageCount = 0;
        tl.items = new ArrayList<Tpl>();
        for(int i =0;i<svgFiles.length;i++){
            String svgData = FileUtils.readFile(svgFiles[i].getAbsolutePath(),"utf-8").toString();
            Tpl tpl = new Tpl();
            tpl.imageCount = 0;
            tpl.isDrag = false;
            // The extension is stripped and the first character dropped: for a file named
            // "a12.svg" the id is 12, and the final id is 99912; any other remainder throws
            // NumberFormatException.
            int id = Integer.parseInt(svgFiles[i].getName().replaceAll("[.][^.]+$", "").substring(1));
            tpl.id = 99900+id;
            tpl.margin = -1;
            tpl.layoutData = svgData;
            tpl.iconUrl="file:///android_asset/layout/"+svgFiles[i].getName().replaceAll("[.][^.]+$", ".png");
            tl.items.add(tpl);
        }

        File saveFile = new File("F:/json/result.json");
        Gson gson = new Gson();
        String json = gson.toJson(tl);
        FileUtils.writeFile(saveFile.getAbsolutePath(),json,false);
        System.out.println("wancheng...");
    }
}
