/*
 * Reads one page of a GIF response: the item array, its parsed GifBeans, and the cursor for the
 * next page.
 */
package com.baidu.simeji.inputview.convenient.gif.parser;

import com.baidu.simeji.inputview.convenient.gif.data.GifBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GifParser {

    String getNextPage(JSONObject response);

    JSONArray getItemsArray(JSONObject response);

    List<GifBean> parseGifs(JSONArray jsonArray);

}
