package com.tellerel.wolterskluwer_lib.utils;

import android.database.Cursor;

import com.tellerel.wolterskluwer_lib.modelclass.Topic;

import java.util.List;

/**
 * The library's store of topics, articles, favorites, notes, reading history and saved search
 * keywords, as DataBaseFactory hands it out.
 */
public interface IDataBaseUtils {

    List<Topic> getTopics(boolean isOn);

    Cursor getArticles(String topicID);

    boolean insertFavoriteArticle(String storyid, String storyTitle, String dateTime,
                                  String storyDescription);

    boolean isFavorite(String storyID);

    void deleteFavoriteArticles(String storyid);

    boolean insertNotes(String storyid, String storyTitle, String dateTime,
                        String storyDescription, String note);

    String getSpecifiedNote(String storyid);

    void deleteNotes(String storyid);

    boolean isInHistory(String storyid);

    boolean insertSearchKeyWord(String keyword);

    Cursor getSearchKeyWords();

    void close();
}
