/*
 * Serializable base for model objects, holding an id and a creation timestamp string;
 * createdAt(format) parses that timestamp as ISO 8601 and renders it with a SimpleDateFormat
 * pattern.
 */
package com.gartalix.photo.model;

import android.annotation.SuppressLint;

import com.gartalix.photo.utils.ISO8601Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String objectId;
    public String createdAt;

    @SuppressLint("SimpleDateFormat")
    public String createdAt(String format) {
        // Any exception from parsing or formatting leaves this empty string as the result.
        String datetime = "";
        try {
            Date dt = ISO8601Utils.parse(createdAt);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            datetime = sdf.format(dt);
        } catch (Exception e) {
        }
        return datetime;
    }
}
