/*
 * Reads a JSON array from a fixed local path, turns it into Img objects with Gson, and prints each
 * object's recomputed layout string on its own line, numbering the lines upward from 2.
 */
package com.gartalix.photo.collage.utils.frame;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalix.photo.collage.utils.FileUtils;

import java.io.File;
import java.util.List;

public class GenFrameData {

    public static void main(String[] args) {
        File file = new File("F:/json.json");
        StringBuilder sb = FileUtils.readFile("F:/work/json.json","utf-8");
        Gson gson = new Gson();
        List<Img> resultList = gson.fromJson(sb.toString(), new TypeToken<List<Img>>() {}.getType());
        int index = 2;
        for(Img img : resultList){
            System.out.println((index++)+" "+img.toString());
        }
    }
}
