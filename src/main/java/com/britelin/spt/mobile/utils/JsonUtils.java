package com.britelin.spt.mobile.utils;

import com.alibaba.fastjson.JSON;

/** JSON text to bean, through fastjson. */
public class JsonUtils {

    /** The bean read from json; null for null or empty text. */
    public static <T> T jsonToObjectForFastJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
