/*
 * Keeps one SQLite database that is shared across the process. It stores topics, cached articles,
 * popular stories, search results, search keywords, reading history, favorites and notes, plus a
 * home_list table built from these. The first constructor call creates DBHelper and opens the
 * writable handle into static fields, and every later instance reuses them. On a schema upgrade or
 * downgrade the helper drops all tables, recreates them and seeds topics from a fetched hierarchy.
 * updateHomeList and insertHomeList rebuild home_list from articles and topics, and read flags
 * from the favorite, notes and reading_history tables. Inserting or deleting a favorite, note or
 * history entry also flips the matching flag column in home_list, so the list stays in step.
 */
package com.tellerel.wolterskluwer_lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellerel.wolterskluwer_lib.modelclass.ContentHierarchy;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All instances share the static dbHelper and db. Only context is per instance, and it is used for
 * seeding topics and for reading the per-topic article limit.
 */
public class DataBaseUtils implements IDataBaseUtils {

    private final static String DBNAME = "wolterskluwer.db";
    private final static String POPULAR_TABLE_NAME = "popular";
    private final static String ARTICLES_NAME = "articles";
    private final static String TOPICS_TABLE_NAME = "topics";
    private final static String SEARCH_RESULTS_TABLE_NAME = "search_results";
    private final static String HOME_LIST_TABLE_NAME = "home_list";

    /**
     * UNIQUE(storyID) ON CONFLICT REPLACE means inserting a story that is already present
     * overwrites its row instead of failing.
     */
    private final static String POPULAR_TABLE_CREATE = "create table "
            + POPULAR_TABLE_NAME
            + "(storyID text, StoryTitle text, pubDate text, storyDesc text, topicID text,position text," + "UNIQUE(storyID) ON CONFLICT REPLACE)";

    private final static String Categories_TABLE_CREATE = "create table categories(storyID text, StoryTitle text, pubDate text, storyDesc text, topicID text,position text)";
    /**
     * dDate is text that deleteOldArticle compares as a string, so it must use the zero-padded
     * "yyyy-MM-dd HH:mm:ss" form for text order to match time order.
     */
    private final static String ARTICLE_TABLE_CREATE = "create table " + ARTICLES_NAME + "(storyID text,StoryTitle  text, pubDate text, storyDesc text, topicID text,position text,date long,callpage text,count int,dDate text, "
            + "UNIQUE(storyID) ON CONFLICT REPLACE)";
    /**
     * One table holds three kinds of row. A header row has topicName set, a story row has storyID
     * set, and a "More" row has more set. The three flags are stored as 0/1 ints.
     */
    private final static String HOME_LIST_TABLE_CREATE = "create table " + HOME_LIST_TABLE_NAME + "(_id text," +
            "topicID text," +
            "topicName text," +
            "orderNo text," +
            "storyID text," +
            "StoryTitle text," +
            "storyDesc text," +
            "pubDate text," +
            "more text," +
            "Count int," +
            "isNoted int," +
            "isFavorite int," +
            "isInHistory int" +
            ")";


    /**
     * enable holds "t" or "f". A repeated topicid replaces the earlier row.
     */
    private final static String TOPIC_TABLE_CREATE = "create table " + TOPICS_TABLE_NAME + "(topicid text, priority int,enable text,topicName text,orderNo int,type text," + "UNIQUE(topicid) ON CONFLICT REPLACE)";

    private final static String FAVORITES_TABLE_CREATE = "create table favorite_articles" + "(storyid text, title text, date text, content text)";

    private final static String LOCAL_REPOSITORY_CREATE = "create table repo"
            + "(storyid text, title text, date text, content text, topicid text)";

    private final static String NOTES_TABLE_CREATE = "create table notes"
            + "(storyid text, title text, date text, content text, note text)";

    /**
     * _id is the story ID and the primary key. A plain insert of a duplicate _id therefore fails,
     * and insertSearchResults reports that as false.
     */
    private final static String SEARCH_RESULT_TABLE_CREATE = "create table search_results"
            + "(_id text PRIMARY KEY, StoryTitle text, pubDate text,storyDesc text, topicID text,position text,count int,dDate text)";

    /**
     * Re-adding an existing keyword replaces its row, so the history never holds the same keyword
     * twice.
     */
    private final static String SEARCH_HISTORY_CREATE = "create table search_history"
            + "(keyword text, UNIQUE(keyword) ON CONFLICT REPLACE)";

    /**
     * Each story has at most one history row. A repeated insert replaces it, which resets
     * readCount to the new value.
     */
    private final static String READING_HISTORY_CREATE = "create table reading_history" + "(storyid text,readCount int,UNIQUE(storyid) ON CONFLICT REPLACE)";

    /**
     * Static so that every DataBaseUtils instance works on the same helper and connection. Both
     * are set once, by the first constructor.
     */
    private static DBHelper dbHelper;
    private static SQLiteDatabase db;


    private Context context;

    private static final String TAG = Tag.getTag(DataBaseUtils.class);

    public DataBaseUtils(Context context) {
        // context must be assigned before the helper opens the database. getWritableDatabase may
        // run onUpgrade, which seeds topics through this instance and needs context.
        this.context = context;
        // Locking on the class makes two threads constructing at once create only one helper.
        synchronized (DataBaseUtils.class) {
            if (dbHelper == null) {
                dbHelper = new DBHelper(context);
                db = dbHelper.getWritableDatabase();
            }
        }
    }


    /**
     * Returns the topicid whose topicName equals name. If several rows match, the loop leaves the
     * last one; with no match it returns null. A null database falls back to the helper's writable
     * handle.
     */
    public String getTopicID(SQLiteDatabase database, String name) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        String topicID = null;
        String[] args = new String[]{name};
        String selection = COLUMN.TOPIC.TOPIC_NAME + "=?";
        Cursor cursor = database.query(TOPICS_TABLE_NAME, null, selection, args, null, null, null);
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                topicID = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_ID));
                cursor.moveToNext();
            }
        cursor.close();
        return topicID;
    }


    /**
     * Seeds the topics table from Hierarchy.fetchData(). The list is sorted by topicName, while
     * userFriendlyName is what gets stored as the name. priority and orderNo both take the sorted
     * position.
     */
    public boolean initialTopicsIsSuccess(SQLiteDatabase database) {

        long rowID = 0;
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        Hierarchy hierarchy = new Hierarchy(context);

        try {
            List<ContentHierarchy> contenthierarchy = hierarchy.fetchData();
            Collections.sort(contenthierarchy, new Comparator<ContentHierarchy>() {
                @Override
                public int compare(ContentHierarchy lhs, ContentHierarchy rhs) {
                    return lhs.topicName.compareTo(rhs.topicName);
                }
            });

            // Example: sorted entries A, "Top Story", C get priorities 1, 0, 3. The index still
            // advances past "Top Story", so the number 2 is skipped.
            for (int i = 0; i < contenthierarchy.size(); i++) {
                ContentValues cValue = new ContentValues();

                int priority;

                // "Top Story" always gets priority 0, so ordering by orderNo and then priority
                // puts it first.
                if (contenthierarchy.get(i).userFriendlyName.equals("Top Story")) {
                    priority = 0;
                } else {
                    priority = i + 1;
                }

                cValue.put(COLUMN.TOPIC.TOPIC_NAME, contenthierarchy.get(i).userFriendlyName);
                cValue.put(COLUMN.TOPIC.TOPIC_ID, contenthierarchy.get(i).topicID);
                cValue.put("priority", priority);
                cValue.put("orderNo", priority);
                cValue.put("type", contenthierarchy.get(i).topicType);
                // frontPageDefault becomes the enable flag. Topics that are on by default are
                // stored as "t".
                if (contenthierarchy.get(i).frontPageDefault) {
                    cValue.put(COLUMN.TOPIC.IS_ENABLE, "t");
                } else
                    cValue.put(COLUMN.TOPIC.IS_ENABLE, "f");
                // Because of the table's UNIQUE constraint, a topicID that appears twice keeps
                // only the data of its later entry.
                rowID = database.insert(TOPICS_TABLE_NAME, null, cValue);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the last insert decides the result. An empty hierarchy or a caught IOException
        // leaves rowID at 0, and the method returns true.
        if (rowID == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns the name of the first row with this topicid, or null when there is none.
     */
    @SuppressWarnings("Recycle")
    public String getTopicName(String topicID) {

        String[] args = new String[]{topicID};
        String selection = COLUMN.TOPIC.TOPIC_ID + "=?";
        String[] projectionin = new String[]{COLUMN.TOPIC.TOPIC_NAME};
        Cursor cursor = db.query(TOPICS_TABLE_NAME, projectionin, selection, args,
                null, null, null);
        String topicName=null;
        if (cursor.moveToFirst())
            if (!cursor.isAfterLast()) {
                topicName = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_NAME));
            }

        if (cursor != null) {
            cursor.close();
        }
        return topicName;
    }

    /**
     * Returns the number of rows deleted. The cutoff is formatted in the device's local time and
     * compared as text against dDate.
     */
    public int deleteOldArticle() {
        Calendar calendar = Calendar.getInstance();
        // articles older than a week are removed
        calendar.add(Calendar.DATE, -7);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return db.delete(ARTICLES_NAME, "dDate < '" + formatter.format(calendar.getTime()) + "'", null);
    }

    /**
     * Updates only topics that already exist. A Topic whose topicID has no row matches zero rows
     * and is not added. The transaction makes the whole batch commit together, or none of it if an
     * exception escapes.
     */
    public void refreshTopicTable(List<Topic> cList) {
        db.beginTransaction();
        try {
            for (Topic topic : cList) {
                ContentValues cValue = new ContentValues();
                cValue.put(COLUMN.TOPIC.TOPIC_ID, topic.topicID);
                cValue.put(COLUMN.TOPIC.TOPIC_NAME, topic.topicName);
                cValue.put("orderNo", topic.orderNo);
                String[] args = new String[]{topic.topicID};
                cValue.put("priority", topic.priority);
                if (topic.isEnable) {
                    cValue.put(COLUMN.TOPIC.IS_ENABLE, "t");
                } else {
                    cValue.put(COLUMN.TOPIC.IS_ENABLE, "f");
                }
                db.update(TOPICS_TABLE_NAME, cValue, COLUMN.TOPIC.TOPIC_ID + "=?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the notes table has at least one row for storyid. The note text itself is not
     * read.
     */
    @SuppressWarnings("Recycle")
    public boolean isnotes(String storyid) {
        if (db == null) {

            db = dbHelper.getWritableDatabase();
        }

        String table = "notes";
        String[] columns = new String[]{"note"};
        String[] items = new String[]{storyid};
        String selection = "storyid=?";
        Cursor cursor = db.query(table, columns, selection, items,
                null, null, null);
        boolean hasNote = cursor.moveToFirst();

        if (cursor != null) {
            cursor.close();
        }

        return hasNote;

    }


    /**
     * Lists the topics of one type, sorted by name. isEnable is always false in the returned
     * objects, whatever the stored flag is.
     */
    @SuppressWarnings("Recycle")
    public List<Topic> getTopicsforcategories(String type) {
        List<Topic> resultList = new ArrayList<Topic>();
        String orderBy = COLUMN.TOPIC.TOPIC_NAME + " Asc";
        Cursor cursor = db.query(TOPICS_TABLE_NAME, null, "type=?", new String[]{type},
                null, null, orderBy);
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                String topicID = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_ID));
                String topicName = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_NAME));
                // priority is stored as an int. getString returns its text form, which parseInt
                // turns back into a number.
                int priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("priority")));
                int orderNo = cursor.getInt(cursor.getColumnIndex("orderNo"));
                String topicType = cursor.getString(cursor.getColumnIndex("type"));

                resultList.add(new Topic(topicName, topicID, priority, orderNo, false, topicType));
                cursor.moveToNext();
            }

        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }


    /**
     * -1 means no LIMIT clause.
     */
    @SuppressWarnings("Recycle")
    public Cursor getArticles(String topicID) {
        return getArticles(topicID, -1);
    }

    /**
     * Returns an open cursor over articles for the topic, with no ORDER BY. The caller owns the
     * cursor and must close it. A non-negative limits becomes the LIMIT string.
     */
    @SuppressWarnings("Recycle")
    public Cursor getArticles(String topicID, int limits) {


        String selection = COLUMN.HOME.TOPIC_ID + "=?";
        String[] sqlLiteArguments = new String[]{topicID};
        return db.query(ARTICLES_NAME, null, selection, sqlLiteArguments, null, null, null, limits == -1 ? null : String.valueOf(limits));

    }


    /**
     * Returns every row of type "Topic", compared case-insensitively, whether enabled or not. The
     * order is orderNo ascending, then priority.
     */
    @SuppressWarnings("Recycle")
    public List<Topic> getTopicssettings() {
        List<Topic> resultList = new ArrayList<Topic>();
        String orderBy = COLUMN.HOME.ORDER_NO + " Asc, " + "priority" + " Asc";
        Cursor cursor = db.query(TOPICS_TABLE_NAME, null, null, null,
                null, null, orderBy);

        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                String topicID = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_ID));
                String topicName = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_NAME));
                int priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("priority")));
                int orderNo = cursor.getInt(cursor.getColumnIndex("orderNo"));
                String topicType = cursor.getString(cursor.getColumnIndex("type"));

                // Any stored value other than "t" counts as disabled.
                boolean isEnable = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.IS_ENABLE)).equals("t");
                if (topicType.equalsIgnoreCase("Topic")) {
                    resultList.add(new Topic(topicName, topicID, priority, orderNo, isEnable, topicType));
                }
                cursor.moveToNext();
            }
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Returns only enabled or only disabled "Topic" rows, depending on isOn. The query guarantees
     * that each row's flag equals isOn, so isOn is passed through as the flag.
     */
    @SuppressWarnings("Recycle")
    public List<Topic> getTopics(boolean isOn) {
        List<Topic> resultList = new ArrayList<Topic>();
        String args = isOn ? "t" : "f";
        String selection = COLUMN.TOPIC.IS_ENABLE + "=?";
        String orderBy = COLUMN.HOME.ORDER_NO + " Asc," + "priority" + " Asc";
        Cursor cursor = db.query(TOPICS_TABLE_NAME, null, selection, new String[]{args},
                null, null, orderBy);
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                String topicID = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_ID));
                String topicName = cursor.getString(cursor.getColumnIndex(COLUMN.TOPIC.TOPIC_NAME));
                int priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("priority")));
                int orderNo = cursor.getInt(cursor.getColumnIndex("orderNo"));
                String topicType = cursor.getString(cursor.getColumnIndex("type"));
                if (topicType.equalsIgnoreCase("Topic")) {
                    resultList.add(new Topic(topicName, topicID, priority, orderNo, isOn, topicType));
                }
                cursor.moveToNext();
            }

        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Returns true only when a history row for storyid already existed. Unlike insertHistory, it
     * does not touch home_list.
     */
    public boolean updateHistory(String storyid, int count) {
        String table = "reading_history";
        String where = "storyid=?";
        String[] args = new String[]{storyid};
        ContentValues cValues = new ContentValues();
        cValues.put("readCount", count);
        int i = db.update(table, cValues, where, args);

        if (i > 0) {
            return true;
        } else
            return false;
    }

    /**
     * An existing storyid does not make this fail, because the table replaces on conflict. On
     * success, every home_list row of the story gets isInHistory = 1.
     */
    public boolean insertHistory(String storyid, int count) {
        ContentValues cValue = new ContentValues();
        String table = "reading_history";
        cValue.put("storyid", storyid);
        cValue.put("readCount", count);

        long status_val = db.insert(table, null, cValue);
        if (status_val == -1) {
            return false;
        } else {
            setHomeStoryUpdateValue(storyid, COLUMN.HOME.IS_IN_HISTORY, true);
            return true;
        }

    }

    /**
     * Returns false only when SQLite reports -1. A duplicate keyword replaces the old row and
     * still counts as success.
     */
    public boolean insertSearchKeyWord(String keyword) {
        ContentValues cValue = new ContentValues();
        String table = "search_history";
        cValue.put("keyword", keyword);
        long status = db.insert(table, null, cValue);
        if (status == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns the open cursor over the story's history row; the caller reads readCount from it and
     * must close it.
     */
    @SuppressWarnings("Recycle")
    public Cursor getReadingcount(String storyID) {
        String table = "reading_history";
        String where = "storyid=?";
        String[] args = new String[]{storyID};
        Cursor cursor = db.query(table, null, where, args,
                null, null, null);
        return cursor;
    }

    /**
     * True when reading_history has a row for storyid. createContent uses it to set the home_list
     * flag.
     */
    @SuppressWarnings("Recycle")
    public boolean isInHistory(String storyid) {

        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }

        String table = "reading_history";
        String where = "storyid=?";
        String[] args = new String[]{storyid};
        Cursor cursor = db.query(table, null, where, args,
                null, null, null);
        boolean isInHistory = cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return isInHistory;
    }

    /**
     * All stored keywords with no ORDER BY. The caller closes the cursor.
     */
    public Cursor getSearchKeyWords() {
        String table = "search_history";
        Cursor cursor = db.query(table, null, null, null,
                null, null, null);
        return cursor;
    }

    public void deleteSearchKeyWords(String keyword) {
        String table = "search_history";
        db.delete(table, "keyword= ?", new String[]{keyword});
    }


    /**
     * favorite_articles has no unique constraint, so repeated calls add duplicate rows. On success
     * the story's home_list rows are flagged as favorite.
     */
    public boolean insertFavoriteArticle(String storyid, String storyTitle, String dateTime,
                                         String storyDescription) {
        boolean status = true;
        String table = "favorite_articles";
        ContentValues cValue = new ContentValues();
        cValue.put("storyid", storyid);
        cValue.put("title", storyTitle);
        cValue.put("date", dateTime);
        cValue.put("content", storyDescription);

        long status_val = db.insert(table, null, cValue);
        if (status_val == -1)
            status = false;
        else {
            setHomeStoryUpdateValue(storyid, COLUMN.HOME.IS_FAVORITE, true);

        }
        return status;
    }

    /**
     * Synchronized on this instance, so calls from several threads on the same object run one at a
     * time. callpage is always stored as an empty string.
     */
    public synchronized boolean insertArticle(String storyid, String storyTitle,
                                              String pubdate, String storyDescription, String topicID, String positionNo, long mTime, int count, String dDate) {
        boolean status = true;
        String table = "articles";
        ContentValues cValue = new ContentValues();
        cValue.put("storyID", storyid);
        cValue.put("StoryTitle", storyTitle);
        cValue.put("pubDate", pubdate);
        cValue.put("storyDesc", storyDescription);
        cValue.put("topicID", topicID);
        cValue.put("position", positionNo);
        cValue.put("date", mTime);
        cValue.put("callpage", "");
        cValue.put("count", count);
        cValue.put("dDate", dDate);

        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        // now insert articles
        try {
            // Explicit REPLACE matches the table's own conflict rule: an existing storyID is
            // overwritten, for example when a fresh fetch changes count or dDate.
            long status_val = db.insertWithOnConflict(table, null, cValue, SQLiteDatabase.CONFLICT_REPLACE);
            if (status_val == -1)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    /**
     * All favorite rows in storage order. The caller must close the cursor.
     */
    public Cursor getFavoriteArticles() {
        String table = "favorite_articles";
        @SuppressWarnings("Recycle") Cursor cursor = db.query(table, null, null, null,
                null, null, null);
        return cursor;
    }

    /**
     * True when at least one favorite row exists for storyID.
     */
    @SuppressWarnings("Recycle")
    public boolean isFavorite(String storyID) {
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }

        String table = "favorite_articles";
        String[] columns = new String[]{"title"};
        String[] items = new String[]{storyID};
        String selection = "storyid=?";
        Cursor cursor = db.query(table, columns, selection, items,
                null, null, null);
        boolean isFavorite = cursor.moveToFirst();
        cursor.close();

        return isFavorite;
    }

    /**
     * Removes every favorite row of the story, duplicates included. The home_list flag is cleared
     * even if nothing was deleted.
     */
    public void deleteFavoriteArticles(String storyid) {
        String table = "favorite_articles";
        String[] items = new String[]{storyid};
        db.delete(table, "storyid=?", items);
        setHomeStoryUpdateValue(storyid, COLUMN.HOME.IS_FAVORITE, false);

    }

    /**
     * notes has no unique constraint, so a second call for the same story adds another row.
     * getSpecifiedNote then returns whichever row comes first.
     */
    public boolean insertNotes(String storyid, String storyTitle,
                               String dateTime, String storyDescription, String note) {
        boolean status = true;
        String table = "notes";
        ContentValues cValue = new ContentValues();
        cValue.put("storyid", storyid);
        cValue.put("title", storyTitle);
        cValue.put("date", dateTime);
        cValue.put("content", storyDescription);
        cValue.put("note", note);

        long status_val = db.insert(table, null, cValue);
        if (status_val == -1)
            status = false;
        else {
            setHomeStoryUpdateValue(storyid, COLUMN.HOME.IS_NOTED, true);
        }
        return status;
    }

    /**
     * Deletes all notes of the story and clears isNoted on its home_list rows.
     */
    public void deleteNotes(String storyid) {
        String table = "notes";
        String[] items = new String[]{storyid};
        db.delete(table, "storyid=?", items);
        setHomeStoryUpdateValue(storyid, COLUMN.HOME.IS_NOTED, false);
    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor getAllNoteArticles() {
        String table = "notes";
        @SuppressWarnings("Recycle") Cursor cursor = db.query(table, null, null, null,
                null, null, null);
        return cursor;
    }

    /**
     * Builds a StoryModel from the cursor's current row. The cursor needs the articles columns
     * date, callpage and dDate, as the one from getArticles has. The position argument is always
     * 0, and the description is "" when needDescription is false.
     */
    public StoryModel createArticle(final Cursor cursor, boolean needDescription) {
        return new StoryModel(cursor.getString(cursor.getColumnIndex(COLUMN.STORY.STORY_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN.STORY.STORY_TITLE)),
                cursor.getString(cursor.getColumnIndex(COLUMN.STORY.PUB_DATE)),
                needDescription ? cursor.getString(cursor.getColumnIndex(COLUMN.STORY.DESCRIPTION)) : "",
                cursor.getString(cursor.getColumnIndex(COLUMN.HOME.TOPIC_ID)),
                0,
                cursor.getLong(cursor.getColumnIndex("date")),
                cursor.getString(cursor.getColumnIndex("callpage")),
                cursor.getInt(cursor.getColumnIndex(COLUMN.STORY.COUNT)),
                cursor.getString(cursor.getColumnIndex("dDate")),
                null
        );
    }

    /**
     * Returns "" when the story has no note.
     */
    @SuppressWarnings("Recycle")
    public String getSpecifiedNote(String storyid) {
        String note = "";
        String table = "notes";
        String[] columns = new String[]{"note"};
        String[] items = new String[]{storyid};
        String selection = "storyid=?";
        Cursor cursor = db.query(table, columns, selection, items,
                null, null, null);
        if (cursor.moveToFirst()) {
            note = cursor.getString(cursor.getColumnIndex("note"));
        }


        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * Updates every notes row of the story. Returns true when at least one row changed, and does
     * not create a note when none exists.
     */
    public boolean updateNotes(String storyid, String note) {
        String table = "notes";
        String where = "storyid=?";
        String[] args = new String[]{storyid};
        ContentValues cValues = new ContentValues();
        cValues.put("note", note);
        int i = db.update(table, cValues, where, args);
        if (i > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Each story gets its own transaction. A return inside the try still runs endTransaction
     * without setTransactionSuccessful, so the failing story is rolled back. Stories before it
     * stay committed, and the remaining ones are not tried. An empty list returns true.
     */
    public boolean insertPopular(List<StoryModel> storyModels) {


        for (StoryModel storyModel : storyModels) {
            db.beginTransaction();
            try {
                String table = POPULAR_TABLE_NAME;
                ContentValues cValue = new ContentValues();
                cValue.put(COLUMN.STORY.STORY_ID, storyModel.storyID);
                cValue.put(COLUMN.STORY.STORY_TITLE, storyModel.storyTitle);
                cValue.put(COLUMN.STORY.PUB_DATE, storyModel.pubDate);
                cValue.put(COLUMN.STORY.DESCRIPTION, storyModel.storyDesc);
                cValue.put(COLUMN.HOME.TOPIC_ID, storyModel.topicID);
                cValue.put("position", storyModel.positionNo);

                try {
                    long status_val = db.insertWithOnConflict(table, null, cValue, SQLiteDatabase.CONFLICT_REPLACE);
                    if (status_val == -1)
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return true;
    }
    /**
     * Open cursor over popular rows of one topic. The caller must close it.
     */
    @SuppressWarnings("Recycle")
    public Cursor getAllPopular(String topicID) {
        String table = POPULAR_TABLE_NAME;
        String where = "topicID=?";
        String[] args = new String[]{topicID};

        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }

        Cursor cursor = db.query(table, null, where, args,
                null, null, null);
        return cursor;
    }

    /**
     * Maps the current row of a search_results cursor. The story ID comes from the _id column.
     */
    public StoryModel getSearchResultStoryModel(final Cursor cursor) {
        StoryModel storyModel = new StoryModel();
        storyModel.storyID = cursor.getString(cursor.getColumnIndex("_id"));
        storyModel.storyTitle = cursor.getString(cursor.getColumnIndex(COLUMN.STORY.STORY_TITLE));
        storyModel.pubDate = cursor.getString(cursor.getColumnIndex(COLUMN.STORY.PUB_DATE));
        storyModel.storyDesc = cursor.getString(cursor.getColumnIndex(COLUMN.STORY.DESCRIPTION));
        storyModel.positionNo = cursor.getInt(cursor.getColumnIndex("position"));
        storyModel.topicID = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.TOPIC_ID));
        storyModel.count = cursor.getInt(cursor.getColumnIndex(COLUMN.STORY.COUNT));
        storyModel.dDate = cursor.getString(cursor.getColumnIndex("dDate"));

        return storyModel;
    }

    /**
     * Full search result set with no ORDER BY. The caller must close the cursor.
     */
    public Cursor getAllSearchResults() {
        return db.query(SEARCH_RESULTS_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteAllSearchResults() {
        return db.delete(SEARCH_RESULTS_TABLE_NAME, null, null);
    }

    /**
     * Returns false at the first row SQLite rejects with -1, such as a duplicate _id, and leaves
     * earlier rows stored. A thrown exception is only printed, and the loop moves on to the next
     * story. status is never set to false, so the result otherwise is true.
     */
    public boolean insertSearchResults(List<StoryModel> newStoryModels) {


        boolean status = true;

        for (StoryModel storyModel : newStoryModels) {
            String table = SEARCH_RESULTS_TABLE_NAME;
            ContentValues cValue = new ContentValues();
            cValue.put("_id", storyModel.storyID);
            cValue.put(COLUMN.STORY.STORY_TITLE, storyModel.storyTitle);
            cValue.put(COLUMN.STORY.PUB_DATE, storyModel.pubDate);
            cValue.put(COLUMN.STORY.DESCRIPTION, storyModel.storyDesc);
            cValue.put(COLUMN.HOME.TOPIC_ID, storyModel.topicID);
            cValue.put("position", storyModel.positionNo);
            cValue.put(COLUMN.STORY.COUNT, storyModel.count);
            cValue.put("dDate", storyModel.dDate);


            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            try {
                long status_val = db.insert(table, null, cValue);
                if (status_val == -1)
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return status;
    }

    /**
     * Writes one home_list row of any kind: header, story or "More". The story description is not
     * stored. Returns the new rowid, or -1.
     */
    private long insertHomeItemTitle(HomeListItem homeListItem) {

        ContentValues cValue = new ContentValues();
        cValue.put(COLUMN.HOME.TOPIC_ID, homeListItem.topicID);
        cValue.put(COLUMN.HOME.TOPIC_NAME, homeListItem.topicName);
        cValue.put(COLUMN.HOME.ORDER_NO, homeListItem.orderNo);
        cValue.put(COLUMN.HOME.STORY_ID, homeListItem.storyID);
        cValue.put(COLUMN.HOME.STORY_TITLE, homeListItem.storyTitle);
        cValue.put(COLUMN.HOME.PUB_DATE, homeListItem.pubDate);
        cValue.put(COLUMN.HOME.MORE, homeListItem.more);
        cValue.put(COLUMN.HOME.COUNT, homeListItem.count);
        cValue.put(COLUMN.HOME.IS_NOTED, homeListItem.isNoted ? 1 : 0);
        cValue.put(COLUMN.HOME.IS_FAVORITE, homeListItem.isFavorite ? 1 : 0);
        cValue.put(COLUMN.HOME.IS_IN_HISTORY, homeListItem.isInHistory ? 1 : 0);

        return db.insert(HOME_LIST_TABLE_NAME, null, cValue);

    }

    /**
     * Returns null when the cursor is before the first row or past the last. Otherwise it returns
     * the item read from the current row, with each flag true only when its column holds exactly
     * 1.
     */
    public HomeListItem getHomeList(Cursor cursor) {
        HomeListItem homeListItem = null;
        if (!(cursor.isBeforeFirst() || cursor.isAfterLast())) {
            homeListItem = new HomeListItem();
            homeListItem.topicID = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.TOPIC_ID));
            homeListItem.topicName = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.TOPIC_NAME));
            homeListItem.orderNo = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.ORDER_NO));
            homeListItem.storyID = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.STORY_ID));
            homeListItem.storyTitle = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.STORY_TITLE));
            homeListItem.pubDate = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.PUB_DATE));
            homeListItem.more = cursor.getString(cursor.getColumnIndex(COLUMN.HOME.MORE));
            homeListItem.count = cursor.getInt(cursor.getColumnIndex(COLUMN.HOME.COUNT));
            homeListItem.isNoted = cursor.getInt(cursor.getColumnIndex(COLUMN.HOME.IS_NOTED)) == 1;
            homeListItem.isFavorite = cursor.getInt(cursor.getColumnIndex(COLUMN.HOME.IS_FAVORITE)) == 1;
            homeListItem.isInHistory = cursor.getInt(cursor.getColumnIndex(COLUMN.HOME.IS_IN_HISTORY)) == 1;
        }
        return homeListItem;
    }


    /**
     * Sets the flag column on every home_list row of the story. When the story is not listed, zero
     * rows change and nothing else happens.
     */
    private void setHomeStoryUpdateValue(String storyid, String columnName, boolean state) {
        String where = COLUMN.HOME.STORY_ID + "=?";
        String[] whereArgs = new String[]{storyid};

        ContentValues values = new ContentValues();
        values.put(columnName, state ? 1 : 0);

        db.update(HOME_LIST_TABLE_NAME, values, where, whereArgs);

    }

    /**
     * The caller must close the cursor.
     */
    public Cursor getHomeListCursor() {
        return db.query(HOME_LIST_TABLE_NAME, null, null, null, null, null, null);
    }

    public void deleteHomeList() {
        db.delete(HOME_LIST_TABLE_NAME, null, null);
    }


    /**
     * Reads from the popular table.
     */
    public String loadPopularStoryDescription(String storyID) {
        return loadStoryDescription(storyID, false);
    }

    /**
     * Reads from the articles table.
     */
    public String loadHomeStoryDescription(String storyID) {
        return loadStoryDescription(storyID, true);
    }


    /**
     * Returns the storyDesc of the first matching row, or "" when the story is not in the chosen
     * table.
     */
    @SuppressWarnings("Recycle")
    private String loadStoryDescription(String storyID, boolean isHome) {
        String descriptions;

        Cursor cursor = db.query(isHome ? ARTICLES_NAME : POPULAR_TABLE_NAME,
                new String[]{COLUMN.STORY.DESCRIPTION},
                COLUMN.STORY.STORY_ID + "=?",
                new String[]{storyID},
                null, null, null);

        if (!cursor.moveToFirst()) {
            descriptions = "";
        } else {
            descriptions = cursor.getString(cursor.getColumnIndex(COLUMN.STORY.DESCRIPTION));
        }
        cursor.close();

        return descriptions;
    }

    /**
     * Rebuilds home_list from the topics that currently have a header row. Only headers carry a
     * non-empty topicName. The IDs are collected before the delete, because the delete removes
     * their only source. Delete and re-insert share one transaction, so an exception leaves the
     * old list in place.
     */
    public synchronized void updateHomeList() {
        db.beginTransaction();
        try {

            Cursor cursor = db.query(HOME_LIST_TABLE_NAME, new String[]{COLUMN.HOME.TOPIC_ID}, COLUMN.HOME.TOPIC_NAME + " is not null and " + COLUMN.HOME.TOPIC_NAME + " != ''", null, null, null, null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                // Nothing to rebuild. The finally block ends the transaction without marking it
                // successful, and nothing had changed.
                return;
            }
            ArrayList<String> topicsIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                topicsIds.add(cursor.getString(cursor.getColumnIndex(COLUMN.HOME.TOPIC_ID)));
                cursor.moveToNext();
            }
            cursor.close();
            db.delete(HOME_LIST_TABLE_NAME, null, null);
            insertHomeList(topicsIds);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    private void insertHomeList(ArrayList<String> topicsIds) {
        for (String topicId : topicsIds) {
            insertHomeList(topicId);
        }
    }

    /**
     * Appends one topic's block: a header, up to getNumArticles story rows, then a "More" row when
     * the stored count is larger. Example: a limit of 3 and a first article with count 10 give
     * header + 3 stories + More. A topic with no articles writes nothing, so it also drops out of
     * the next updateHomeList.
     */
    public void insertHomeList(String topicId) {
        Cursor res = getArticles(topicId, SharedOptions.getNumArticles(context));
        if (res.moveToFirst()) {
            insertHomeItemTitle(createHomeItemTitle(topicId));
            // count is read once, from the first article, and copied into every story row and into
            // the "More" row.
            int count = res.getInt(res.getColumnIndex(COLUMN.STORY.COUNT));
            while (!res.isAfterLast()) {
                String storyId = res.getString(res.getColumnIndex(COLUMN.STORY.STORY_ID));
                String storyTitle = res.getString(res.getColumnIndex(COLUMN.STORY.STORY_TITLE));
                String pubDate = res.getString(res.getColumnIndex(COLUMN.STORY.PUB_DATE));

                insertHomeItemTitle(createContent(storyId, topicId, storyTitle, pubDate, count));
                res.moveToNext();
            }
            if (count > SharedOptions.getNumArticles(context))
                insertHomeItemTitle(createMore(topicId, count));
        }
        res.close();
    }

    /**
     * Each story row reads its three flags from reading_history, favorite_articles and notes, so
     * the rebuilt list matches those tables.
     */
    private HomeListItem createContent(String storyId, String topicId, String storyTitle, String pubDate, int count) {
        HomeListItem homeListItem = new HomeListItem();
        homeListItem.isInHistory = isInHistory(storyId);
        homeListItem.isFavorite = isFavorite(storyId);
        homeListItem.isNoted = isnotes(storyId);

        homeListItem.topicID = topicId;
        homeListItem.storyID = storyId;
        homeListItem.storyTitle = storyTitle;
        homeListItem.pubDate = pubDate;
        homeListItem.count = count;
        return homeListItem;
    }

    /**
     * A "More" row has no storyID. It keeps only the topic and the total count.
     */
    private HomeListItem createMore(String topicId, int count) {
        HomeListItem homeListItem = new HomeListItem();
        homeListItem.topicID = topicId;
        homeListItem.more = "More";
        homeListItem.count = count;
        return homeListItem;
    }

    /**
     * The header takes its name from the topics table. If the topic is missing, the name is null,
     * and the next updateHomeList skips this topic.
     */
    private HomeListItem createHomeItemTitle(String topicId) {
        HomeListItem homeListItem = new HomeListItem();
        homeListItem.topicName = getTopicName(topicId);
        homeListItem.topicID = topicId;
        return homeListItem;
    }

    /**
     * Leaves the shared static connection open, because other instances keep using it.
     */
    public void close() {

    }

    /**
     * An inner, non-static class, so updateDatabase can call initialTopicsIsSuccess on the
     * enclosing instance.
     */
    public class DBHelper extends SQLiteOpenHelper {

        /**
         * Changing this number in either direction runs updateDatabase. That drops every table,
         * including favorites, notes and history, and re-seeds only the topics.
         */
        private static final int VERSION = 5;

        public DBHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        /**
         * A fresh install only creates empty tables. Topics are seeded only on the upgrade or
         * downgrade path.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(SEARCH_HISTORY_CREATE);
            db.execSQL(READING_HISTORY_CREATE);
            db.execSQL(FAVORITES_TABLE_CREATE);
            db.execSQL(NOTES_TABLE_CREATE);
            db.execSQL(LOCAL_REPOSITORY_CREATE);
            db.execSQL(TOPIC_TABLE_CREATE);
            db.execSQL(ARTICLE_TABLE_CREATE);
            db.execSQL(Categories_TABLE_CREATE);
            db.execSQL(POPULAR_TABLE_CREATE);
            db.execSQL(SEARCH_RESULT_TABLE_CREATE);
            db.execSQL(HOME_LIST_TABLE_CREATE);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateDatabase(db);
        }

        /**
         * The order matters: tables are dropped, then recreated, and only then seeded, because
         * seeding inserts into topics.
         */
        private void updateDatabase(SQLiteDatabase db) {
            dropAllTables(db);
            onCreate(db);
            initialTopicsIsSuccess(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateDatabase(db);
        }

        /**
         * Finds every table listed in sqlite_master and drops it by name. This covers old tables
         * no longer named in onCreate.
         */
        private void dropAllTables(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String drop = "DROP TABLE IF EXISTS " + c.getString(0);
                    db.execSQL(drop);
                    c.moveToNext();
                }
            }
            c.close();
        }
    }

    /**
     * Column name constants. SQLite matches column names case-insensitively, so "Count" and
     * "count", or "topicid" and "topicID", name the same column.
     */
    private static class COLUMN {


        public class TOPIC {
            public static final String TOPIC_ID = "topicid";
            public static final String TOPIC_NAME = "topicName";
            public static final String IS_ENABLE = "enable";
        }

        public class STORY {
            public static final String STORY_ID = "storyID";
            public static final String STORY_TITLE = "StoryTitle";
            public static final String PUB_DATE = "pubDate";
            public static final String DESCRIPTION = "storyDesc";
            public static final String COUNT = "count";
        }

        /**
         * Column names of the home_list table. COUNT here is spelled "Count", matching that
         * table's definition.
         */
        private class HOME {
            public static final String TOPIC_ID = "topicID";
            public static final String TOPIC_NAME = "topicName";
            public static final String ORDER_NO = "orderNo";
            public static final String STORY_ID = "storyID";
            public static final String STORY_TITLE = "StoryTitle";
            public static final String STORY_DESC = "storyDesc";
            public static final String PUB_DATE = "pubDate";
            public static final String MORE = "more";
            public static final String COUNT = "Count";
            public static final String IS_NOTED = "isNoted";
            public static final String IS_FAVORITE = "isFavorite";
            public static final String IS_IN_HISTORY = "isInHistory";
        }

    }
}
