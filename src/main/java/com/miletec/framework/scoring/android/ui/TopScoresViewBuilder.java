package com.miletec.framework.scoring.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miletec.framework.resloader.DrawableResource;
import com.miletec.framework.resloader.IdResource;
import com.miletec.framework.resloader.LayoutResource;
import com.miletec.framework.resloader.LocalResourcesLoader;
import com.miletec.framework.scoring.android.format.ScoresFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class that generates scores data
 * 
 *
 */
public class TopScoresViewBuilder
{
  /**
   * Every layout, id and drawable name here must exist in the application's resources. They are
   * resolved once in the constructor.
   */
  private final LayoutResource layoutTopTable = new LayoutResource("tnt_framework_scoring_top_scores_table_view");

  private final LayoutResource layoutTopItemView = new LayoutResource("tnt_framework_scoring_top_scores_item_view");

  private final IdResource topTableId = new IdResource("tnt_framework_scoring_top_scores_dialog_table");

  private final IdResource rankLblId = new IdResource("tnt_framework_scoring_top_scores_dialog_rank");

  private final IdResource nicknameAndDateLblId = new IdResource("tnt_framework_scoring_top_scores_dialog_nickname_date");

  private final IdResource scoresLblId = new IdResource("tnt_framework_scoring_top_scores_dialog_score");

  private final IdResource commentLblId = new IdResource("tnt_framework_scoring_top_scores_dialog_comment");

  private final DrawableResource scoreRecordOddDrawable = new DrawableResource("tnt_framework_scoring_dialog_score_item_bg_odd");

  private final DrawableResource scoreRecordMarkedDrawable = new DrawableResource("tnt_framework_scoring_dialog_score_item_bg_marked");

  private final Context context;
  
  private final ScoresFormatter formatter;

  public TopScoresViewBuilder(Context context, ScoresFormatter formatter)
  {
    this.context = context;
    this.formatter = formatter;

    LocalResourcesLoader.initializeResources(context, false, layoutTopTable, layoutTopItemView, topTableId,
            rankLblId, nicknameAndDateLblId, scoresLblId, commentLblId,
            scoreRecordOddDrawable, scoreRecordMarkedDrawable);
  } // <init>

  /**
   * Creates the item view that represents score data as a row of group of text boxes
   * @param itemData JSON object with data for TopItem (nickname, comment, score & etc)
   * @param itemNumber the number of this top item
   * @return the 'row' that represents score data
   * @throws JSONException if a required field is missing in the item data
   */
  private TableRow createItemView(JSONObject itemData, int itemNumber) throws JSONException
  {
    // Each call inflates a new row. This lets the marked item be rendered a second time outside
    // the list without reusing a row.
    TableRow scoresView = (TableRow) View.inflate(context, layoutTopItemView.getResourceIdentifier(), null);
    
    TextView rankLable = (TextView) scoresView.findViewById(rankLblId.getResourceIdentifier());
    
    TextView nicknameDateLable = (TextView) scoresView.findViewById(nicknameAndDateLblId.getResourceIdentifier());
    
    TextView scoreLable = (TextView) scoresView.findViewById(scoresLblId.getResourceIdentifier());
    
    TextView commentLable = (TextView) scoresView.findViewById(commentLblId.getResourceIdentifier());

    rankLable.setText(Integer.toString(itemNumber));
    // Throws JSONException when nickname, date, comment or score is missing, and that aborts the
    // whole table build.
    nicknameDateLable.setText(itemData.getString("nickname") + "   " + itemData.getString("date"));
    
    int scores = itemData.getInt("score");
    // Score text comes from the pluggable formatter, so the same builder can show plain integers
    // or other score forms.
    String formattedScores = formatter.formatScore(scores);
    
    scoreLable.setText(formattedScores);
    commentLable.setText(itemData.getString("comment"));

    return scoresView;
  } // createItemView

  /**
   * The method returns the view containing table with Top scores items
   * @param topScores the top score items
   * @param markedItem the item to highlight, or null for none
   * @param markedItemRank the 1-based rank of the marked item
   * @return the view containing the top scores table
   * @throws JSONException if a required field is missing in the score data
   */
  public View createTopScoresLayout(JSONArray topScores, JSONObject markedItem, int markedItemRank) throws JSONException
  {
    // The item layout's root is cast to TableRow and the table layout is searched for a
    // TableLayout, so these types must match the layout files.
    final View topTable = View.inflate(context, layoutTopTable.getResourceIdentifier(), null);

    TableLayout properTopTable = (TableLayout) topTable.findViewById(topTableId.getResourceIdentifier());

    // collect ALL rows in the table for later coloring them as 'marked'
    ArrayList<TableRow> topScoresRows = new ArrayList<TableRow>();

    // create table & color it
    for (int i = 0; i < topScores.length(); ++i)
    {
      JSONObject rawViewData = topScores.getJSONObject(i);

      TableRow row = createItemView(rawViewData, i + 1);

      // Shades every second row, at zero-based indexes 1, 3, 5 and so on, which are ranks 2, 4, 6.
      // Other rows keep the layout background.
      if (1 == i % 2)
      {
        row.setBackgroundResource(scoreRecordOddDrawable.getResourceIdentifier());
      } // 'odd' row color selection if

      // Rows are kept in rank order so that index rank-1 finds the row to mark later.
      topScoresRows.add(row);

      properTopTable.addView(row);
    } // for (operator over raw data for filling the dialog)

    // if operator wants to 'mark' some row
    if (null != markedItem)
    {
      // Expects a 1-based rank. A rank of 0 or less with a non-null item would make the index
      // negative and throw.
      if (markedItemRank <= topScores.length())
      {
        // Example: with markedItemRank 3 in a list of 10, the row at index 2 gets the marked
        // background instead of the odd shading.
        topScoresRows.get(markedItemRank - 1).setBackgroundResource(scoreRecordMarkedDrawable.getResourceIdentifier());
      } // If marked items is in inside the 'top' list
      else
      {
        // A rank past the end of the list is appended as one extra marked row after the top list,
        // showing its own rank number.
        TableRow row = createItemView(markedItem, markedItemRank);
        row.setBackgroundResource(scoreRecordMarkedDrawable.getResourceIdentifier());
        properTopTable.addView(row);
      }
    } // if (null != markedItem)

    return topTable;
  } // createTopScoresLayout
} // TopScoresViewBuilder
