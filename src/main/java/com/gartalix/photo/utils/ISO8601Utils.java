package com.gartalix.photo.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Parses ISO 8601 dates such as "2015-04-01T12:30:00.000Z" with gson's parser.
 */
public class ISO8601Utils {

    /**
     * Starts parsing at index 0 and throws ParseException when the text is not ISO 8601.
     */
    public static Date parse(String date) throws ParseException {
        return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
    }
}
