/*
 * Parses a JSON array into a list of OtherUserInfo objects using Gson.
 */
package com.elretor.jkty.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elretor.jkty.bean.OtherUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Json解析工具类
 */
public class JsonUtils {

    public static List<OtherUserInfo> getJsonList(String json){
        List<OtherUserInfo> list = new ArrayList<OtherUserInfo>();
        try {
            Gson gson = new Gson();
            // On any exception the empty list created above is returned; for null or empty input
            // Gson returns null, which is passed back unchanged.
            list = gson.fromJson(json, new TypeToken<List<OtherUserInfo>>(){}.getType());
        }catch (Exception e){

        }
        return list;
    }
}
