/*
 * Builds a list of absolute cache directory paths from the bundled asset cache.json, read once at
 * construction. Each string in the JSON object's "path" array is appended to the external storage
 * directory path. getPaths returns that same list, not a copy.
 */
package com.soldator.wechatclear.Class;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachePathConfig {

    private List<String> paths = new ArrayList<>();
    private Context context;

    public CachePathConfig(Context context) {
        this.context = context;
        loadPaths();
    }

    /**
     * A missing or unreadable asset gives an empty string and so no paths. On a JSON error, the
     * paths added before the failing element are kept.
     */
    private void loadPaths() {
        String result = readAsset("cache.json");
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray pathArray = json.getJSONArray("path");
                for (int i = 0; i < pathArray.length(); i++) {
                    // No separator is inserted, so entries need a leading slash: "/a/b" under
                    // external storage "/sdcard" gives "/sdcard/a/b".
                    paths.add(Environment.getExternalStorageDirectory().getPath() + pathArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取assets目录下的文件内容
     *
     * @param name assets目录下的文件名称，支持多层目录（以/分隔），如：test/test.json
     * @return 文本内容
     */
    public String readAsset(String name) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(name));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine drops line endings and none are re-added, so the lines are joined with
            // nothing between them.
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }


    public List<String> getPaths() {
        return paths;
    }
}
