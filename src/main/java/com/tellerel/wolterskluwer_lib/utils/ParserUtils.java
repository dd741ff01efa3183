package com.tellerel.wolterskluwer_lib.utils;

import android.util.Log;

import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the answers of the auth service and the content server.
 */
public class ParserUtils {

    private static final String TAG = Tag.getTag(ParserUtils.class);

    /**
     * The status the auth service writes into the ws_code of the user it sends back.
     */
    private static final Pattern WS_CODE = Pattern.compile("<(?:\\w+:)?ws_code>([^<]*)</");

    /**
     * The answers of AuthenticateIcUser, by the names and numbers GlobalConstants gives them.
     */
    public enum AuthorizeCode {
        UNKNOWN_ERROR(GlobalConstants.UNKNOWN_ERROR),
        ACTIVE_SUBSCRIPTION(GlobalConstants.ACTIVE_SUBSCRIPTION),
        DOUMENT_ASSEMBLY(GlobalConstants.DOUMENT_ASSEMBLY),
        SUBSCRIPTION_FAIL(GlobalConstants.SUBSCRIPTION_FAIL),
        USER_ASSEMBLY(GlobalConstants.USER_ASSEMBLY),
        GENERAL_AUTHENTICATION(GlobalConstants.GENERAL_AUTHENTICATION),
        AUTHENTICATION_FAIL(GlobalConstants.AUTHENTICATION_FAIL),
        DOCUMENT_ASSEMBLY_FAIL(GlobalConstants.DOCUMENT_ASSEMBLY_FAIL),
        ON_MORE_AUTHENTICATION(GlobalConstants.ON_MORE_AUTHENTICATION),
        AUTH_SUCCESS(GlobalConstants.AUTH_SUCCESS),
        NETWORK_ERROR(GlobalConstants.NETWORK_ERROR),
        INVALID_USERNAME(GlobalConstants.INVALID_USERNAME),
        INVALID_PASSWORD(GlobalConstants.INVALID_PASSWORD);

        private final int num;

        AuthorizeCode(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * No answer at all means the service could not be reached, which the screens treat like a
     * missing network. An answer whose ws_code names no known status is an unknown error.
     */
    public static AuthorizeCode getAuthorizeCode(String response) {
        if (response == null) {
            return AuthorizeCode.NETWORK_ERROR;
        }
        Matcher matcher = WS_CODE.matcher(response);
        if (matcher.find()) {
            try {
                return AuthorizeCode.valueOf(matcher.group(1).trim());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Unknown status: " + matcher.group(1));
            }
        }
        return AuthorizeCode.UNKNOWN_ERROR;
    }

    /**
     * Stories of the "data" and "bydate" answers: {"count": total, "stories": [...]}. "{}", no
     * answer and a malformed answer give an empty list. positionNo counts on from position.
     */
    public static List<StoryModel> getListFromJson(String json, int position) {
        return parseStories(json, position, false);
    }

    /**
     * Stories of a keyword search, each with the words the server matched in searchKeyWords.
     */
    public static List<StoryModel> getListForStoriesJson(String json, int position) {
        return parseStories(json, position, true);
    }

    private static List<StoryModel> parseStories(String json, int position, boolean withKeyWords) {
        List<StoryModel> stories = new ArrayList<StoryModel>();
        if (json == null) {
            return stories;
        }
        try {
            JSONObject answer = new JSONObject(json);
            JSONArray items = answer.optJSONArray("stories");
            int count = answer.optInt("count");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ArrayList<String> keyWords = null;
                if (withKeyWords) {
                    keyWords = new ArrayList<String>();
                    JSONArray words = item.optJSONArray("searchKeyWords");
                    for (int j = 0; words != null && j < words.length(); j++) {
                        keyWords.add(words.getString(j));
                    }
                }
                stories.add(new StoryModel(item.getString("storyID"), item.getString("title"),
                        item.getString("pubDate"), item.getString("content"),
                        item.getString("topicID"), position + i, 0L, "", count, "", keyWords));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable stories: " + json, e);
            stories.clear();
        }
        return stories;
    }
}
