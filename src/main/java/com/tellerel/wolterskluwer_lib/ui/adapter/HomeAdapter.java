/*
 * Cursor-backed adapter for the home list. It turns each cursor row into a HomeListItem through
 * DataBaseUtils and shows it as one of six row kinds: topic header, "more" row, or story with no
 * marker, a favorite marker, a note marker, or both. The kind is derived from the item's fields in
 * a fixed priority. newView and bindView both recompute it from the cursor row, so a recycled
 * view's layout always matches the kind. createTag inflates one of three layouts and stores a
 * ViewHolder as the view's tag. Binding then reads that holder and fills only the fields for that
 * kind. getSView does the same work by list position.
 */
package com.tellerel.wolterskluwer_lib.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.Tag;

public class HomeAdapter extends CursorAdapter {
  /**
   * Row kinds run from 1 to 6.
   */
  private static final int Header = 1;
  private static final int More = 2;
  private static final int Story = 3;
  private static final int favorites_story = 4;
  private static final int notes_story = 5;
  private static final int favorites_notes_story = 6;
  /**
   * Seven is one more than the highest kind, 6. ListView requires type values below the count, and
   * 0 is never returned.
   */
  private static final int VIEW_TYPE_COUNT = 7;

  private static final String TAG = Tag.getTag(HomeAdapter.class);
  private final Context context;
  private final DataBaseUtils dbUtil;

  public HomeAdapter(Context context, DataBaseUtils dbUtil) {
    // autoRequery is true, so the adapter requeries the cursor when its content changes.
    super(context, dbUtil.getHomeListCursor(), true);
    this.context = context;
    this.dbUtil = dbUtil;
  }

  /**
   * Checks run in priority order: a non-empty more field wins, then a topic name, then a story
   * title with both flags, favorite only, or noted only, then a plain story. Example: an item with
   * a storyTitle, isFavorite true and isNoted false gives favorites_story. An item with none of
   * these strings set falls back to Story.
   */
  private int getItemViewType(HomeListItem homeListItem) {
    int type = Story;
    if (!TextUtils.isEmpty(homeListItem.more)) {
      type = More;
    } else if (!TextUtils.isEmpty(homeListItem.topicName)) {
      type = Header;
    } else if (!TextUtils.isEmpty(homeListItem.storyTitle) && homeListItem.isNoted
        && homeListItem.isFavorite) {
      type = favorites_notes_story;
    } else if (!TextUtils.isEmpty(homeListItem.storyTitle) && homeListItem.isFavorite) {
      type = favorites_story;
    } else if (!TextUtils.isEmpty(homeListItem.storyTitle) && homeListItem.isNoted) {
      type = notes_story;
    } else if (!TextUtils.isEmpty(homeListItem.storyTitle)) {
      type = Story;
    }
    return type;
  }

  @Override
  public int getItemViewType(int position) {
    // Each call reads and converts the row at this position again.
    return getItemViewType(getHomeListItem(position));
  }

  public HomeListItem getHomeListItem(int position) {
    // getItem moves the adapter's cursor to the position and returns it, so getHomeList reads that
    // row.
    Cursor cursor = (Cursor) getItem(position);
    return dbUtil.getHomeList(cursor);
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
  }

  /**
   * Builds a row by position outside the CursorAdapter flow. A supplied convertView must come from
   * createTag for the same kind, because its holder fields are used without checks.
   */
  public View getSView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    HomeListItem item = getHomeListItem(position);
    if (convertView == null) {
      convertView = createTag(type);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();

    switch (type) {
      case Header:
        holder.storyTextView.setText(item.topicName);
        break;
      case More:
        holder.more.setText(item.more);
        break;
      case Story:
        setTitle(item, holder);
        break;
      case favorites_story:
        setTitle(item, holder);
        // Each marked story kind sets its own marker image. The plain Story case sets none.
        holder.saved.setImageResource(R.drawable.menu_favor_selected);
        break;
      case notes_story:
        setTitle(item, holder);
        holder.saved.setImageResource(R.drawable.menu_notes_pressed);
        break;
      case favorites_notes_story:
        setTitle(item, holder);
        holder.saved.setImageResource(R.drawable.save_home);
        break;
    }

    return convertView;
  }

  /**
   * Returns the new view created
   */
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    // The kind is derived from the cursor row already positioned by the framework. ListView
    // recycles views by getItemViewType, so bindView receives views of the same kind.
    HomeListItem item = dbUtil.getHomeList(cursor);
    int type = getItemViewType(item);
    return createTag(type);// using viewholder trick
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {

    HomeListItem item = dbUtil.getHomeList(cursor);
    ViewHolder holder = (ViewHolder) view.getTag();
    int type = getItemViewType(item);
    // Same per-kind filling as getSView, but reading from the cursor instead of a position.
    switch (type) {
      case Header:
        holder.storyTextView.setText(item.topicName);
        break;
      case More:
        holder.more.setText(item.more);
        break;
      case Story:
        setTitle(item, holder);
        break;
      case favorites_story:
        setTitle(item, holder);
        holder.saved.setImageResource(R.drawable.menu_favor_selected);
        break;
      case notes_story:
        setTitle(item, holder);
        holder.saved.setImageResource(R.drawable.menu_notes_pressed);
        break;
      case favorites_notes_story:
        setTitle(item, holder);
        holder.saved.setImageResource(R.drawable.save_home);
        break;
    }
  }

  /**
   * Rows already in history show their title in grey through an HTML font tag parsed by
   * Html.fromHtml. The title is inserted into the markup as is, so any markup in it is interpreted
   * too.
   */
  private void setTitle(HomeListItem item, ViewHolder holder) {
    StringBuilder sb = new StringBuilder();
    if (item.isInHistory) {
      sb.append("<font color=\"grey\">").append(item.storyTitle).append("</font>");
    } else {
      sb.append(item.storyTitle);
    }
    holder.storyView.setText(Html.fromHtml(sb.toString()));
  }

  /**
   * Inflates the layout for the given view type and attaches its view holder
   */
  private View createTag(int type) {
    // The four story kinds share one layout. Header and any other value use the category title
    // layout. Inflating with a null parent means the root's layout params from XML are not
    // applied.
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ViewHolder holder = new ViewHolder();
    View convertView;
    switch (type) {
      case More:
        convertView = inflater.inflate(R.layout.more, null);
        holder.more = (TextView) convertView.findViewById(R.id.MoreText);
        break;
      case Story:
      case favorites_story:
      case notes_story:
      case favorites_notes_story:
        convertView = inflater.inflate(R.layout.story, null);
        holder.storyView = (TextView) convertView.findViewById(R.id.Story);
        holder.saved = (ImageView) convertView.findViewById(R.id.saved);
        break;
      default:
        convertView = inflater.inflate(R.layout.category_title, null);
        holder.storyTextView = (TextView) convertView.findViewById(R.id.CategoryTitle);
        break;
    }
    convertView.setTag(holder);
    return convertView;
  }


  /**
   * Only the fields used by the row's layout are set. The others stay null.
   */
  class ViewHolder {
    public TextView more;
    public TextView storyTextView;
    public TextView storyView;
    public ImageView saved;
  }

}
