package com.tellerel.wolterskluwer_lib.modelclass;

import java.io.Serializable;

/**
 * this Model class holds the details of a story
 */
public class DetailModel implements Serializable {
    /**
     * topicID is used to give topic id for each story
     */
    public String topicID;


    /**
     * StoryID is used to give story id for story
     */
    public String StoryID;

    /**
     * Title is used for the configuring story title
     */
    public String Title;

    /**
     * Date is used for story publication date
     */
    public String Date;

    /**
     * Content of the story
     */
    public String Content;

    /**
     * Note attached to the story
     */
    public String Note;

    /**
     * isFavorite variable to get favorite status of the particular story
     */
    public boolean isFavorite;


    /**
     * Every string starts empty rather than null, so readers of a default instance need no null
     * checks.
     */
    public DetailModel() {
        this.topicID = "";
        this.StoryID = "";
        this.Title = "";
        this.Date = "";
        this.Content = "";
        this.isFavorite = false;
        this.Note = "";

    }

    /**
     * Note defaults to empty and isFavorite to false.
     */
    public DetailModel(String topicID, String storyID, String title, String pubDate, String desc) {
        this.topicID = topicID;
        this.StoryID = storyID;
        this.Title = title;
        this.Date = pubDate;
        this.Content = desc;
        this.isFavorite = false;
        this.Note = "";
    }

    /**
     * isFavorite stays false. notes is stored as given, so a null argument leaves Note null.
     */
    public DetailModel(String topicID, String storyID, String title, String pubDate, String desc, String notes) {
        this.topicID = topicID;
        this.StoryID = storyID;
        this.Title = title;
        this.Date = pubDate;
        this.Content = desc;
        this.isFavorite = false;
        this.Note = notes;


    }

    /**
     * Note is empty here. Only this constructor sets the favorite flag.
     */
    public DetailModel(String topicID, String storyID, String title, String pubDate, String desc, boolean fav) {
        this.topicID = topicID;
        this.StoryID = storyID;
        this.Title = title;
        this.Date = pubDate;
        this.Content = desc;
        this.isFavorite = fav;
        this.Note = "";


    }


}
