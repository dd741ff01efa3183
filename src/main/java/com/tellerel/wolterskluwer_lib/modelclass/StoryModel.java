package com.tellerel.wolterskluwer_lib.modelclass;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A story as the server and the database give it.
 */
public class StoryModel implements Serializable {

    public String storyID;
    public String storyTitle;
    public String pubDate;
    public String storyDesc;
    public String topicID;
    public int positionNo;
    /**
     * Time the story was stored, in epoch milliseconds.
     */
    public long date;
    public String callpage;
    /**
     * Number of stories the server holds for the story's topic or search.
     */
    public int count;
    /**
     * Time the story was stored, as "yyyy-MM-dd HH:mm:ss".
     */
    public String dDate;
    /**
     * Words the server matched for a keyword search, null for other stories.
     */
    public ArrayList<String> searchKeyWords;

    public StoryModel() {
    }

    public StoryModel(String storyID, String storyTitle, String pubDate, String storyDesc,
                      String topicID, int positionNo, long date, String callpage, int count,
                      String dDate, ArrayList<String> searchKeyWords) {
        this.storyID = storyID;
        this.storyTitle = storyTitle;
        this.pubDate = pubDate;
        this.storyDesc = storyDesc;
        this.topicID = topicID;
        this.positionNo = positionNo;
        this.date = date;
        this.callpage = callpage;
        this.count = count;
        this.dDate = dDate;
        this.searchKeyWords = searchKeyWords;
    }
}
