/*
 * Posts the app id to the server's hierarchy endpoint and reads the JSON answer: fetchData turns
 * each entry of its topics array into a ContentHierarchy, and fetchApi returns its apiVersion.
 * Each call makes its own request, so calling both reads the server twice.
 */
package com.tellerel.wolterskluwer_lib.utils;

import android.content.Context;

import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.modelclass.ContentHierarchy;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The content server's topic hierarchy: {"apiVersion": "...", "topics": [...]}.
 */
public class Hierarchy {

    public Hierarchy(Context context) {
    }

    public List<ContentHierarchy> fetchData() throws MalformedURLException, IOException {
        List<ContentHierarchy> hierarchy = new ArrayList<ContentHierarchy>();
        try {
            JSONArray topics = fetch().getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                ContentHierarchy item = new ContentHierarchy();
                item.topicName = topic.getString("topicName");
                item.userFriendlyName = topic.getString("userFriendlyName");
                item.topicID = topic.getString("topicID");
                item.topicType = topic.getString("topicType");
                item.frontPageDefault = topic.getBoolean("frontPageDefault");
                hierarchy.add(item);
            }
        } catch (JSONException e) {
            // Wrapping lets callers treat a malformed answer like a failed read; one entry with a
            // missing key or a wrong type discards the whole list.
            throw new IOException(e);
        }
        return hierarchy;
    }

    /**
     * The hierarchy's current api version, or null when the server cannot be read.
     */
    public String fetchApi() {
        try {
            return fetch().getString("apiVersion");
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject fetch() throws IOException, JSONException {
        HttpPost httpPost = new HttpPost(ServerUtils.STAGING_SERVER_ADDRESS + "hierarchy");
        // AppProperties must be registered before this runs; an app id of 7 is sent as the body
        // appID=7.
        httpPost.setEntity(new StringEntity("appID=" + AppProperties.getInstance().getAppId()));
        return new JSONObject(StreamUtils.toString(ServerUtils.executeWithLogging(httpPost)));
    }
}
