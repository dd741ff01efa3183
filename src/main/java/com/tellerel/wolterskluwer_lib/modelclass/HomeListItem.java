package com.tellerel.wolterskluwer_lib.modelclass;

/**
 * this model holds an item of the home list.
 * It stores the story id, story title, topic, etc.
 */
public class HomeListItem {

    public String topicID;
    public String storyID;
    public String storyTitle;
    public String pubDate;
    public String topicName;
    public String orderNo;
    public String more;
    public int count;
    public boolean isFavorite, isNoted, isInHistory;

    /**
     * Strings start empty and count starts at zero. isFavorite, isNoted and isInHistory keep
     * Java's default of false.
     */
    public HomeListItem() {
        this.topicID = "";
        this.storyID = "";
        this.storyTitle = "";
        this.pubDate = "";
        this.topicName = "";
        this.orderNo = "";
        this.more = "";
        this.count = 0;
    }
}
