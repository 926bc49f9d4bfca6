/*
 * Window for composing, publishing and tracking one quiz question in a live room. It works as four
 * stacked panels: setup, answering, results with a ranking tab, and a per-student detail list.
 * Clicks are throttled Rx streams that send start, end, revoke, pull, rank and award requests
 * through the room's tool-box view model. The window changes panel only when the matching start,
 * end, update, pull or rank event comes back from that view model. Shared fields such as
 * currentWindowStatus, lpAnswerModel, checkList, optionsCount and the judgement flags link the
 * panels, so the setup panel is reset before reuse, and every subscription, timer and watcher is
 * released in onDestroy.
 */
package com.baijiayun.liveuibase.toolbox.answerer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPUserAnswerDetail;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseAdapter;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.base.QueryPlus;
import com.baijiayun.liveuibase.base.ViewHolder;
import com.baijiayun.liveuibase.toolbox.answerer.barchart.AnswererBarChart;
import com.baijiayun.liveuibase.toolbox.answerer.ranking.RankingAdapter;
import com.baijiayun.liveuibase.toolbox.answerer.ranking.SelectAllView;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.UtilsKt;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;
import com.baijiayun.liveuibase.utils.drawable.StateListDrawableBuilder;
import com.baijiayun.liveuibase.widgets.dialog.CommonDialog;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Builds on BaseWindow's $ query helper, context, view and routerListener. Both constructors
 * finish by calling init(), which already reaches the live room through routerListener.
 */
public class AdminAnswererWindow extends BaseWindow {

  /**
   * Holds every click and room-event subscription made by this window, so onDestroy can dispose
   * them all in one call.
   */
  private CompositeDisposable disposables;
  private IUserModel currentUser;
  private LPAnswerModel lpAnswerModel;
  /**
   * Taken from the end event's timeEnd and used only as the end point of the used-time figure in
   * generateResultView.
   */
  private long endTimeMillis;
  private EditText etCountDown, etRemark;
  /**
   * Lets initAnsweringView bind the end and revoke buttons only on its first run, so repeated
   * answer-start events do not stack duplicate click handlers.
   */
  private boolean isFirstInit;
  /**
   * Number of choice options currently visible in the setup panel. changeItemView keeps it between
   * OPTIONS_COUNT_MIN and OPTIONS_COUNT_MAX, and reset() returns it to the default.
   */
  private int optionsCount;
  /**
   * isJudgement selects the true/false editor over the lettered choice editor. isRanking selects
   * the ranking tab over the bar chart in the results panel.
   */
  private boolean isJudgement, isRanking;
  /**
   * Subscription for the one-second countdown. It is disposed before each restart, on end, on
   * close while answering, on any end event, and in onDestroy.
   */
  private Disposable timeDisposable;
  /**
   * Seconds left in the running answer. It is copied from the model when answering starts and
   * counted down by the timer.
   */
  private long duration;
  private TextWatcher remarkWatcher, countDownWatcher;
  private static final int OPTIONS_COUNT_DEFAULT = 4;
  private static final int OPTIONS_COUNT_MIN = 2;

  private static final int OPTIONS_COUNT_MAX = 12;

  private static final int TIME_MINUTE_MIN = 1;

  private static final int TIME_MINUTE_MAX = 999;

  /**
   * Judgement label pairs in the form "right/wrong". Saved custom pairs sit between the first
   * built-in entry and the rest, and the last entry is treated as the menu item that opens custom
   * editing.
   */
  private List<String> judgementTypes;
  /**
   * The menu's current contents: judgementTypes minus the type shown in the selector. It is
   * rebuilt after every menu pick.
   */
  private List<String> activeJudegementTypes;
  /**
   * isRight and isWrong record which judgement side is marked correct; clickJudgementOption never
   * leaves both true. hasSetRightAnswer is true while at least one lettered option is checked.
   */
  private boolean isRight, isWrong, hasSetRightAnswer;
  /**
   * While true, the two judgement labels are replaced by edit fields. publish() refuses to send
   * until it is cleared.
   */
  private boolean isCustomEdit; // 编辑自定义判断题

  /**
   * Group filter for ranking requests. An id of 0 means all groups.
   */
  private LPResRoomGroupInfoModel.GroupItem selectedItem = new LPResRoomGroupInfoModel.GroupItem(0);
  /**
   * Latest answer records from the pull response, keyed by answer id. It is read by
   * getDetailDatas.
   */
  private Map<Object, LPAnswerRecordModel> recordMap;
  private RecordAdapter detailAdapter;
  private TabLayout tabLayout;
  private RankingAdapter rankingAdapter;
  /**
   * Groups with a non-zero id, stored by updateGroupList. initRankingView sets it during
   * construction, before updateRankListUI or showGroupMenu read it.
   */
  private List<LPGroupItem> lpGroupItems;
  /**
   * 0准备态 1问答态 2结果态，排名态 3详情态
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface WindowStatus {
  }

  /**
   * The status values double as child indexes in ll_container: init adds each panel at its own
   * status index, and changeWindow shows the child with that index.
   */
  public static final int STATUS_ANSWER_BEFORE = 0;
  public static final int STATUS_ANSWERING = 1;
  public static final int STATUS_ANSWERED = 2;
  public static final int STATUS_ANSWER_DETAIL = 3;

  private int currentWindowStatus;
  private QueryPlus questionQuery, answeringQuery, situationQuery, optionsQuery, judgementQuery;

  /**
   * One correctness flag per option slot. initItemView creates twelve, indexed the same as the
   * letters A onward.
   */
  private List<Boolean> checkList;

  /**
   * Created lazily by showRemindDialog and reused. It is dismissed when the answer ends normally.
   */
  private CommonDialog remindDialog;

  private final String AWARD_TYPE = "praise";

  /**
   * Award counts per user number. It is merged from the room's stored award value and from award
   * events, and raised locally on each praise before being sent.
   */
  private HashMap<String, LPAwardUserInfo> record = new HashMap<>();

  public AdminAnswererWindow(Context context) {
    super(context);
    this.context = context;
    init();
  }

 
  /**
   * Used when an answer is already running. init() then builds the answering panel from this model
   * and shows it at once instead of the setup panel.
   */
  public AdminAnswererWindow(Context context, LPAnswerModel lpAnswerModel) {
    super(context);
    this.context = context;
    this.lpAnswerModel = lpAnswerModel;
    init();
  }

  private void init() {
    disposables = new CompositeDisposable();
    isFirstInit = true;
    optionsCount = OPTIONS_COUNT_DEFAULT;

    // Custom types saved earlier are inserted at index 1, so the first built-in pair stays first
    // and the last entry keeps its role as the custom-edit item.
    judgementTypes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.base_judgement_type)));
    judgementTypes.addAll(1, UtilsKt.getAnswerCustomerType());
    activeJudegementTypes = new ArrayList<>();
    // A separate copy, because generateJudgementView removes its first entry to show as the
    // initial selection.
    activeJudegementTypes.addAll(judgementTypes);

    LinearLayout containerLayout = $.id(R.id.ll_container).view();
    // While an answer is running, closing first asks for confirmation through showRemindDialog. In
    // any other panel the window closes directly.
    disposables.add($.id(R.id.iv_close).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(v -> {
          if (currentWindowStatus == STATUS_ANSWERING){
            showRemindDialog();
            return;
          }
          closeSelf();
        }));

    View questionView = View.inflate(context, R.layout.uibase_answerer_window_question, null);
    // The index passed to addView must equal the panel's status constant; changeWindow relies on
    // this to find a panel by status.
    containerLayout.addView(questionView, STATUS_ANSWER_BEFORE, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    ));

    View answeringView = View.inflate(context, R.layout.uibase_answerer_window_answering, null);
    // Marked selected only so the end button uses its selected style.
    answeringView.findViewById(R.id.tv_end).setSelected(true);
    answeringView.setVisibility(View.GONE);
    containerLayout.addView(answeringView, STATUS_ANSWERING, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    ));

    View situationView = View.inflate(context, R.layout.bjy_base_answer_window_situation, null);
    situationView.setVisibility(View.GONE);
    containerLayout.addView(situationView, STATUS_ANSWERED, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    ));

    View detailView = View.inflate(context, R.layout.uibase_answerer_window_detail, null);
    detailView.setVisibility(View.GONE);
    containerLayout.addView(detailView, STATUS_ANSWER_DETAIL, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    ));

    // Only the setup and results panels are built here. The answering panel is filled per answer
    // by initAnsweringView, and the detail panel on demand by generateDetailView.
    initQuestionView(questionView);
    initSituationView(situationView);

    this.currentWindowStatus = STATUS_ANSWER_BEFORE;

    // 已有进行中的答题时直接进入答题态
    if (lpAnswerModel != null) {
      initAnsweringView(lpAnswerModel);
      changeWindow(STATUS_ANSWERING);
    }
    // Fires for any answer start reported by the room, including one this window just published.
    // The answering panel is rebuilt before being shown so it matches the new model.
    disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerStart()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(lpAnswerModel -> {
          initAnsweringView(lpAnswerModel);
          changeWindow(STATUS_ANSWERING);
        }));
    disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerEnd()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(end -> {
          // The local countdown stops on every end event, whether the answer was ended or revoked.
          LPRxUtils.dispose(timeDisposable);
          // A revoke returns to the setup panel only when answering is still on screen. Otherwise
          // the event is ignored.
          if (end.isRevoke) {
            if (currentWindowStatus == STATUS_ANSWERING) {
              reEdit();
            }
            return;
          }
          // Panel order matters here. The results panel is shown first, then filled from the
          // stored model, then the chart tab is forced, then a record pull is requested. The
          // pull's answer later fills the ranking and detail data.
          if (currentWindowStatus == STATUS_ANSWERING) {
            endTimeMillis = end.timeEnd;
            changeWindow(STATUS_ANSWERED);
            generateResultView(lpAnswerModel);
            chooseSituationContentView(false);
            requestAnswerPullReq(lpAnswerModel.id);
            if (remindDialog != null) {
              remindDialog.dismiss();
            }
          }
        }));
    // Live counts refresh whichever panel is visible. Updates that arrive in the setup or detail
    // panels are dropped.
    disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerUpdate()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(answerModel -> {
          if (currentWindowStatus == STATUS_ANSWERING) {
            changeAnsweringView(answerModel);
          }
          if (currentWindowStatus == STATUS_ANSWERED) {
            generateResultView(answerModel);
          }
        }));
    // The map is stored before anything else, because getAllDetailDatas below reads it through
    // getDetailDatas.
    disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerPullRes()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(resRoomAnswerListModel -> {
          this.recordMap = resRoomAnswerListModel;

          // Ranking rows receive each user's answer details only while the results panel is
          // showing. The detail list is refilled only while the detail panel is showing.
          if (currentWindowStatus == STATUS_ANSWERED && rankingAdapter != null){
            LPAnswerRecordModel lpAnswerRecordModel = resRoomAnswerListModel.get(lpAnswerModel.id);
            if ( lpAnswerRecordModel != null){
              rankingAdapter.updateDetail(lpAnswerRecordModel.userDetails);
            }
          }
          //更新 ui
          List<LPUserAnswerDetail> dataList = getAllDetailDatas();
          updateDetailUI(dataList.isEmpty());
          if (currentWindowStatus == STATUS_ANSWER_DETAIL){
            if (detailAdapter != null){
              detailAdapter.setNewData(dataList);
            }
          }
        }));

    // Award events merge into the local record first, so the next praise click counts up from the
    // newest totals.
    disposables.add(routerListener.getLiveRoom()
    .getObservableOfAward()
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(event -> {
      if (rankingAdapter != null){
        record.putAll(event.value.getRecordAward());
        rankingAdapter.updateAward(event.value);
      }
    }));


    // A new rank list first refreshes the group list, then clears every selection in the adapter,
    // then loads the rows. The empty-state views follow whether any rows arrived.
    disposables.add(routerListener.getLiveRoom()
        .getToolBoxVM()
        .getObservableOfAnswerRankRes()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(model -> {
          updateGroupList(getGroupList());
          if (rankingAdapter != null) {
            rankingAdapter.selectAll(0);
            rankingAdapter.callBackSelected(0);
            rankingAdapter.setRankList(model.rankList);
          }
          updateRankListUI(model.rankList == null || model.rankList.isEmpty());
        }));
    // Read last. Its number is sent with every rank request.
    currentUser = routerListener.getLiveRoom().getCurrentUser();
  }

  /**
   * Shows the no-data image and text in the detail panel when the merged list is empty, and hides
   * them otherwise.
   */
  private void updateDetailUI(Boolean empty) {
    LinearLayout containerLayout = $.id(R.id.ll_container).view();
    QueryPlus detail = QueryPlus.with(containerLayout.getChildAt(STATUS_ANSWER_DETAIL));
    detail.id(R.id.no_data_iv).visibility(empty ? View.VISIBLE: View.GONE);
    detail.id(R.id.no_data_tv).visibility(empty ? View.VISIBLE: View.GONE);
  }

  /**
   * With visible groups and group mode on, the tabs, praise button and group selector stay visible
   * even when the list is empty; without them, tabs and praise hide on empty. Select-all uses
   * INVISIBLE rather than GONE, so its space is kept while no rows exist or every row is already
   * praised.
   */
  private void updateRankListUI(Boolean empty) {
    QueryPlus ranking = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
    if (!lpGroupItems.isEmpty() && enableGroupForMine()) {
      ranking.id(R.id.tops_tab_layout).visibility(View.VISIBLE);
      ranking.id(R.id.iv_praise).visibility(View.VISIBLE);
      ranking.id(R.id.ll_group_selector).visibility(View.VISIBLE);
      ranking.id(R.id.view_all_select).visibility(!empty && rankingAdapter != null && !rankingAdapter.isPraisedFull() ? View.VISIBLE : View.INVISIBLE);
      ranking.id(R.id.tv_column_group_all).visibility(empty ? View.GONE :View.VISIBLE);
      ranking.id(R.id.tv_column_group_name).visibility(empty ? View.GONE :View.VISIBLE);
    }else {
      ranking.id(R.id.tops_tab_layout).visibility(empty ? View.GONE :View.VISIBLE);
      ranking.id(R.id.iv_praise).visibility(empty ? View.GONE :View.VISIBLE);
      ranking.id(R.id.ll_group_selector).visibility(View.INVISIBLE);
      ranking.id(R.id.view_all_select).visibility(!empty && rankingAdapter != null && !rankingAdapter.isPraisedFull() ? View.VISIBLE : View.INVISIBLE);
      ranking.id(R.id.tv_column_group_all).visibility(empty ? View.GONE :View.VISIBLE);
      ranking.id(R.id.tv_column_group_name).visibility(View.GONE);
    }
    ranking.id(R.id.iv_ranking_no_data).visibility( empty ? View.VISIBLE: View.GONE);
    ranking.id(R.id.tv_ranking_no_data).visibility( empty? View.VISIBLE: View.GONE);
  }

  /**
   * Stores the filtered groups, shows the group selector and group column only in group mode, and
   * hands the groups and current filter to the ranking adapter.
   */
  private void updateGroupList(List<LPGroupItem> lpGroupItems) {
    this.lpGroupItems = lpGroupItems;
    QueryPlus ranking = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
    if (!this.lpGroupItems.isEmpty() && enableGroupForMine()) {
      ranking.id(R.id.ll_group_selector).visible();
      ranking.id(R.id.tv_column_group_name).visible();
    } else {
      ranking.id(R.id.ll_group_selector).invisible();
      ranking.id(R.id.tv_column_group_name).invisible();
    }
    if (rankingAdapter != null){
      rankingAdapter.updateGroups(lpGroupItems,selectedItem);
    }
  }

  /**
   * Group mode is on when the room has a live room, group users are public, and publishing only my
   * own group's users is off.
   */
  private boolean enableGroupForMine() {
    return routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getOnlineUserVM().enableGroupUserPublic()
        && !routerListener.getLiveRoom().getOnlineUserVM().enableMyGroupUsersPublish();
  }

  /**
   * Does nothing when the requested tab is already showing. Switching toggles the chart, the
   * ranking container and the rule link, and updates which tab label is selected.
   */
  private void chooseSituationContentView(boolean isRanking) {
    if (this.isRanking == isRanking)
      return;

    situationQuery.id(R.id.ll_result_container).visibility(isRanking ? View.GONE : View.VISIBLE);
    situationQuery.id(R.id.ll_ranking_container).visibility(isRanking ? View.VISIBLE : View.GONE);
    situationQuery.id(R.id.tv_rule_description).visibility(isRanking ? View.VISIBLE : View.GONE);

    this.isRanking = isRanking;

    TextView tvRight = situationQuery.id(R.id.tv_result).view();
    tvRight.setSelected(!isRanking);

    TextView tvWrong = situationQuery.id(R.id.tv_ranking).view();
    tvWrong.setSelected(isRanking);

    if (isRanking) {
      tvRight.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_text_color));
      if (lpGroupItems.isEmpty() || selectedItem != null) {
      } else {
        TextView tvGroupSelector = (TextView) situationQuery.id(R.id.ll_ranking_container).view().findViewById(R.id.tv_group_selector);
        tvGroupSelector.setText("全部分组");
      }
      // Selecting a tab that is already selected fires onTabReselected, which does nothing, so the
      // request is made directly here. Any other position is moved to tab 1, and the listener then
      // sends the request.
      if (tabLayout.getSelectedTabPosition() == 1) {
        requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), selectedItem.id);
      } else {
        tabLayout.selectTab(tabLayout.getTabAt(1));
      }
    } else {
      tvRight.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color));
    }
  }

  /**
   * Maps the selected tab to the ranking length. For example, position 2 asks for the top 20. When
   * no tab is selected (position -1), the default of 10 is used.
   */
  private int getRangeFromSelectedTab() {
    switch (tabLayout.getSelectedTabPosition()) {
      case 0:
        return 5;
      case 1:
        return 10;
      case 2:
        return 20;
      case 3:
        return 50;
      case 4:
        return 100;
      default:
        return 10;
    }
  }

  /**
   * A new tab choice asks for a rank list of that length, filtered by the current group.
   */
  private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), selectedItem.id);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
  };

  /**
   * Builds the two judgement options. Their texts come from the labels as shown, and both isRight
   * and isCorrect follow isRight or isWrong.
   */
  private List<LPAnswerSheetOptionModel> getJudgementOptionList(){
    List<LPAnswerSheetOptionModel> list = new ArrayList<>();
    LPAnswerSheetOptionModel option1 = new LPAnswerSheetOptionModel();
    LPAnswerSheetOptionModel option2 = new LPAnswerSheetOptionModel();

    TextView tvRight = judgementQuery.id(R.id.tv_option_right).view();
    TextView tvWrong = judgementQuery.id(R.id.tv_option_wrong).view();
    option1.text = tvRight.getText().toString().trim();
    option1.isRight = option1.isCorrect = isRight;
    option2.text = tvWrong.getText().toString().trim();
    option2.isRight = option2.isCorrect = isWrong;
    list.add(option1);
    list.add(option2);
    return list;
  }

  /**
   * Only the first optionsCount slots are sent, each lettered by its index. For example, with five
   * options, slot 4 becomes "E" and carries checkList.get(4).
   */
  private List<LPAnswerSheetOptionModel> getSheetOptionList() {
    List<LPAnswerSheetOptionModel> list = new ArrayList<>();
    for (int i = 0; i < optionsCount; i++) {
      LPAnswerSheetOptionModel option = new LPAnswerSheetOptionModel();
      option.isRight = option.isCorrect = checkList.get(i);
      option.text = String.valueOf((char) ('A' + i));
      list.add(option);
    }
    return list;
  }

  /**
   * Clicking a side toggles it and always clears the other, so clicking the same side twice leaves
   * no answer set. The chosen side gets a filled oval with a white icon, and the other goes back
   * to an outlined oval.
   */
  private void clickJudgementOption(boolean isRight) {
    if (isRight){
      this.isRight = !this.isRight;
      this.isWrong = false;
      judgementQuery.id(R.id.iv_check_right)
          .visibility(this.isRight? View.VISIBLE:View.INVISIBLE);
      judgementQuery.id(R.id.iv_check_wrong)
          .invisible();

      // Recomputed after every toggle so the hint names the new side, or returns to the prompt
      // when nothing is chosen.
      CharSequence settingAnswer = getJudgementSettingAnswer();
      judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);
      AppCompatImageView ivRight = judgementQuery.id(R.id.iv_option_right).view();
      ivRight.setColorFilter(ContextCompat.getColor(context,this.isRight? R.color.base_white: R.color.base_theme_live_product));

      AppCompatImageView ivWrong = judgementQuery.id(R.id.iv_option_wrong).view();
      ivWrong.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
      if (this.isRight){
         ivRight.setBackgroundDrawable(new DrawableBuilder().oval()
             .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
             .build());
      }else {
        ivRight.setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(DisplayUtils.dip2px(context, 2)).strokeColor(
            ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
      }
      ivWrong.setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(DisplayUtils.dip2px(context, 2)).strokeColor(
               ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
    }else {
      this.isWrong = !this.isWrong;
      this.isRight = false;
      judgementQuery.id(R.id.iv_check_wrong)
          .visibility(this.isWrong? View.VISIBLE:View.INVISIBLE);
      judgementQuery.id(R.id.iv_check_right)
          .invisible();
      CharSequence settingAnswer = getJudgementSettingAnswer();
      judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);
      
      AppCompatImageView ivWrong = judgementQuery.id(R.id.iv_option_wrong).view();
      ivWrong.setColorFilter(ContextCompat.getColor(context, this.isWrong? R.color.base_white: R.color.base_theme_live_product));

      AppCompatImageView ivRight = judgementQuery.id(R.id.iv_option_right).view();
      ivRight.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));

      if (this.isWrong){
        ivWrong.setBackgroundDrawable(new DrawableBuilder().oval()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            .build());
      }else {
        ivWrong.setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(DisplayUtils.dip2px(context, 2)).strokeColor(
            ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
      }

      ivRight.setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(DisplayUtils.dip2px(context, 2)).strokeColor(
          ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
    }
  }

  /**
   * Only asks the router to dismiss the window. Cleanup happens in onDestroy.
   */
  private void closeSelf() {
    routerListener.onDismissAnswerer();
  }

 

  private void initQuestionView(View questionView) {
    questionQuery = QueryPlus.with(questionView);
    etRemark = questionQuery.id(R.id.et_remark).view();
    remarkWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length over 50, for example "12/50" after twelve characters.
        questionQuery.id(R.id.tv_remark_count).text(String.valueOf(s.length()).concat("/50"));
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    etRemark.addTextChangedListener(remarkWatcher);
    etCountDown = questionQuery.id(R.id.et_countdown).view();
    // The countdown starts at the one-minute minimum, so the minus button starts disabled.
    etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
    questionQuery.id(R.id.iv_sub).enable(false);
    countDownWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or unparsable input, or input below one, is replaced with "1". Calling setText
        // inside the watcher runs it again with that value, which updates the buttons.
        if (TextUtils.isEmpty(s)) {
          etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
        }
        try {
          int num = Integer.parseInt(s.toString().trim());
          if (num < TIME_MINUTE_MIN) {
            etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
          }
          // Each button is disabled only at its limit: minus at 1 and plus at 999.
          questionQuery.id(R.id.iv_sub).enable(num != TIME_MINUTE_MIN);
          questionQuery.id(R.id.iv_add).enable(num != TIME_MINUTE_MAX);
        } catch (NumberFormatException e) {
          e.printStackTrace();
          etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
          questionQuery.id(R.id.iv_sub).enable(false);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    etCountDown.addTextChangedListener(countDownWatcher);
    Switch swShowAnswer = questionQuery.id(R.id.sw_show_answer).view();
    questionQuery.id(R.id.tv_options).view().setSelected(true);
    TextView tvShowAnswer = questionQuery.id(R.id.tv_show_answer).view();
    // The switch only changes the label's selected style. publish() reads the switch itself when
    // building the model.
    swShowAnswer.setOnCheckedChangeListener((compoundButton, b) -> tvShowAnswer.setSelected(b));
    disposables.add(questionQuery.id(R.id.iv_add).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          changeCountDown(true);
        }));
    disposables.add(questionQuery.id(R.id.iv_sub).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          changeCountDown(false);
        }));
    disposables.add(questionQuery.id(R.id.tv_publish).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          publish();
        }));
    disposables.add(questionQuery.id(R.id.tv_reset).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          reset();
        }));
    disposables.add(questionQuery.id(R.id.tv_options).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          chooseQuestionContentView(false);
        }));
    disposables.add(questionQuery.id(R.id.tv_judgement).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          chooseQuestionContentView(true);
        }));

    LinearLayout optionsContainer = questionQuery.id(R.id.ll_options_container).view();
    LinearLayout judgementContainer = questionQuery.id(R.id.ll_judgement_container).view();
    // Both editors are built once. chooseQuestionContentView later only switches which one is
    // visible.
    generateOptionsView(optionsContainer);
    generateJudgementView(judgementContainer);
  }

  /**
   * Splits the type label on "/" and picks the first half for the right side or the second for the
   * wrong side. For example, "Yes/No" with isWrong shown gives "No". Any failure to split gives an
   * empty answer. With no side chosen, the plain prompt string is returned.
   */
  private CharSequence getJudgementSettingAnswer() {
    String result = "";
    if (isRight || isWrong) {
      try {
        String types = ((TextView) judgementQuery.id(R.id.tv_judgement_type).view()).getText().toString()
            .trim();
        String[] split = types.split("/");
        result = isRight? split[0]: split[1];
      } catch (Exception e) {
        e.printStackTrace();
        result = "";
      }
      String answer = context.getString(R.string.base_timer_setted_answer, result);
      SpannableStringBuilder ssb = new SpannableStringBuilder(answer);
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(
          context,
          R.attr.base_theme_window_assistant_text_color));
      // Only the text after the full-width colon gets the accent color. If the formatted string
      // has no such colon, no span is applied.
      int startIndx = answer.indexOf("：");
      if (startIndx != -1) {
        ssb.setSpan(foregroundColorSpan, startIndx + 1, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return ssb;
    } else {
      return getString(R.string.base_timer_setting_answer);
    }
  }

  /**
   * Called again on every update while results show, so the chart follows the live counts and uses
   * the newest model.
   */
  private void generateResultView(LPAnswerModel lpAnswerModel) {
    this.lpAnswerModel = lpAnswerModel;
    QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_result_container).view());
    AnswererBarChart barChart = query.id(R.id.barChart).view();
    query.id(R.id.tv_remark).visibility(TextUtils.isEmpty(this.lpAnswerModel.getDescription()) ? View.GONE : View.VISIBLE);
    query.id(R.id.tv_remark).text(this.lpAnswerModel.getDescription());
    // Used time is endTimeMillis minus the model's timeStart, formatted as mm:ss with the record
    // label in front.
    query.id(R.id.tv_use_time).text(getTimeStringAppend(endTimeMillis - this.lpAnswerModel.timeStart,
        context.getString(R.string.base_answer_record_use_time)));
    query.id(R.id.tv_publish_count).text(context.getString(R.string.base_answerer_publish_count,
        this.lpAnswerModel.userParticipateCount));

    List<LPAnswerSheetOptionModel> options = this.lpAnswerModel.options;

    int length = options.size();
    String[] axis = new String[length];
    float[] dataList = new float[length];
    List<String> rightList = new ArrayList<>();
    for (int i = 0; i < length; i++) {
      LPAnswerSheetOptionModel option = options.get(i);
      axis[i] = option.text;
      int userSubmitCount = this.lpAnswerModel.userSubmitCount;
      // Each bar is the option's share of submitters as a percentage. For example, 3 of 12
      // submitters gives 25.0. When nobody has submitted, every bar is 0.
      dataList[i] = userSubmitCount == 0 ? 0.0f : (option.selectedCount * 100.0f / userSubmitCount);
      if (option.isRight) {
        rightList.add(option.text);
      }
    }

    // Integer percentage, rounded down. For example, 7 correct out of 9 gives 77. It is 0 when
    // there are no submitters.
    int rightR = (lpAnswerModel.userSubmitCount == 0 ? 0 : 100 * lpAnswerModel.userCorrectCount / lpAnswerModel.userSubmitCount);
    barChart.setHorizontalAxis(axis);
    barChart.setDataList(dataList);
    barChart.setSelectedAxis(rightList);
    barChart.setCountString(context.getString(R.string.base_answerer_submit_count, lpAnswerModel.userSubmitCount));
    barChart.setRateString(context.getString(R.string.base_answerer_right_rate, rightR));

    query.id(R.id.barChart).visible();

    barChart.requestLayout();
    barChart.invalidate();
  }

  private void generateOptionsView(LinearLayout optionsContainer) {
    View optionsView = View.inflate(context, R.layout.uibase_answerer_layout_options, null);
    optionsQuery = QueryPlus.with(optionsView);
    optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));
    RelativeLayout childContainer = optionsQuery.id(R.id.ll_options_container).view();
    // Changing the option count can move to or from the third row, so the window height is
    // recalculated after each change.
    disposables.add(optionsQuery.id(R.id.iv_add).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          changeItemView(childContainer, true);
          updateOptionsContainerHeight(false);
        }));
    disposables.add(optionsQuery.id(R.id.iv_sub).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          changeItemView(childContainer, false);
          updateOptionsContainerHeight(false);
        }));
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    optionsContainer.addView(optionsView, layoutParams);
    initItemView(childContainer);

  }

  private void generateJudgementView(LinearLayout judgementContainer) {
    View judgementView = View.inflate(context, R.layout.uibase_answerer_layout_judgement, null);
    judgementQuery = QueryPlus.with(judgementView);
    // The first type is taken out of the menu list and shown as the starting selection, so the
    // menu lists only the other types.
    judgementQuery.id(R.id.tv_judgement_type).text(activeJudegementTypes.remove(0));
    CharSequence settingAnswer = getJudgementSettingAnswer();
    judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);

    Drawable optionNormalBg = getJudgementDrawable(context);
    judgementQuery.id(R.id.iv_option_right).view().setBackground(optionNormalBg);
    judgementQuery.id(R.id.iv_option_wrong).view().setBackground(optionNormalBg);
    AppCompatImageView ivWrong = judgementQuery.id(R.id.iv_option_right).view();
    ivWrong.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
    AppCompatImageView ivRight = judgementQuery.id(R.id.iv_option_wrong).view();
    ivRight.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
    EditText etRight = judgementQuery.id(R.id.et_option_right).view();
    EditText etWrong = judgementQuery.id(R.id.et_option_wrong).view();
    // When a field loses focus with only the other field filled, a toast is shown and nothing is
    // applied. The right field applies the pair only in custom-edit mode; the wrong field applies
    // it whenever both are filled.
    etRight.setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        if (!TextUtils.isEmpty(etWrong.getText()) && TextUtils.isEmpty(etRight.getText())) {
          showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
          return;
        }
        if (isCustomEdit && !TextUtils.isEmpty(etRight.getText()) && !TextUtils.isEmpty(etWrong.getText())) {
          setCustomJudgementType(etRight, etWrong);
        }
      }
    });
    etWrong.setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        if (!TextUtils.isEmpty(etRight.getText()) && TextUtils.isEmpty(etWrong.getText())) {
          showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
          return;
        }
        if (!TextUtils.isEmpty(etRight.getText()) && !TextUtils.isEmpty(etWrong.getText())) {
          setCustomJudgementType(etRight, etWrong);
        }
      }
    });
    disposables.add(judgementQuery.id(R.id.ll_judgement_type).clicks().throttleFirst(200L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          // 展示判断题类型
          showJudgementMenu();
        }));
    // Judgement questions can be published without a checked letter, so publish starts selected.
    // reset() and checkOptionsSettingAnswer set it for the choice editor.
    TextView tvPublish = (TextView) questionQuery.id(R.id.tv_publish).view();
    tvPublish.setSelected(true);
    disposables.add(judgementQuery.id(R.id.iv_option_right).clicks().throttleFirst(200L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          clickJudgementOption(true);
        }));
    disposables.add(judgementQuery.id(R.id.iv_option_wrong).clicks().throttleFirst(200L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          clickJudgementOption(false);
        }));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    judgementContainer.addView(judgementView, layoutParams);
  }

  /**
   * A fresh outlined 2dp oval in the product color, the resting look of a judgement option.
   */
  private Drawable getJudgementDrawable(Context context) {
    return new DrawableBuilder().oval().strokeWidth(DisplayUtils.dip2px(context, 2)).strokeColor(
        ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
        .build();
  }

  // 编辑自定义判断类型
  private void setCustomJudgementType(EditText etRight, EditText etWrong) {
    // Identical texts are rejected before any state changes. The comparison uses the untrimmed
    // text.
    if (etRight.getText().toString().equals(etWrong.getText().toString())) {
      showToastMessage("两个选项不能相同");
      return;
    }
    judgementQuery.id(R.id.tv_option_right).text(etRight.getText());
    judgementQuery.id(R.id.tv_option_wrong).text(etWrong.getText());
    judgementQuery.id(R.id.tv_option_right).visible();
    judgementQuery.id(R.id.tv_option_wrong).visible();
    judgementQuery.id(R.id.et_option_right).invisible();
    judgementQuery.id(R.id.et_option_wrong).invisible();
    String type = etRight.getText().toString().trim()
        .concat("/")
        .concat(etWrong.getText().toString().trim());
    judgementQuery.id(R.id.tv_judgement_type).text(type);
    CharSequence settingAnswer = getJudgementSettingAnswer();
    judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);
    // Only one custom pair is kept when the list has five entries. Example: [a,b,c,d,e] loses b
    // and becomes [a,c,d,e], then the new pair goes before the last item, giving [a,c,d,new,e].
    // With any other size, the pair is only inserted before the last item.
    int oldSize = judgementTypes.size();
    if (oldSize == 5) {
      judgementTypes.remove(1);
      //新增自定义的
      judgementTypes.add(judgementTypes.size() - 1, type);
      // 旧的自定义删除
      activeJudegementTypes.remove(1);
    } else {
      //新增自定义的
      judgementTypes.add(oldSize - 1, type);
    }
    //保存一份，下次打开生效，不含首尾两项
    UtilsKt.setAnswerCustomerType(getAddTypes());
    // 清空
    etRight.setText("");
    // Clearing the fields and leaving edit mode here means later focus changes will not apply the
    // pair again.
    etWrong.setText("");
    isCustomEdit = false;
    
  }

  /**
   * Copies the list without its first and last entries. For example, [a,c,d,new,e] gives
   * [c,d,new]. A list of two or fewer is returned whole.
   */
  private List<String> getAddTypes() {
    List<String> addTypes = new ArrayList<>(judgementTypes);
    if (addTypes.size() > 2) {
      addTypes.remove(0);
      addTypes.remove(addTypes.size() - 1);
    }
    return addTypes;
  }

  // 展示判断题类型菜单
  private void showJudgementMenu() {
    hideInput(context, view);
    judgementQuery.id(R.id.iv_judgement_type).view().animate().rotation(180);
    PopupWindow pw = new PopupWindow(context);
    pw.setFocusable(true);
    pw.setWidth(judgementQuery.id(R.id.ll_judgement_type).view().getWidth());
    pw.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.base_common_stronger_layer_bg_with_stroke));
    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.uibase_item_judgement_menu, activeJudegementTypes);

    ListView lvGroupList = new ListView(context);
    lvGroupList.setDividerHeight(0);
    lvGroupList.setAdapter(adapter);
    lvGroupList.setOnItemClickListener((parent, view, position, id) -> {
      // The last row opens custom editing: the edit fields replace the labels, and the menu list
      // is restored to all types.
      if (position == activeJudegementTypes.size() - 1) {
        // 编辑自定义类型
        judgementQuery.id(R.id.tv_option_right).invisible();
        judgementQuery.id(R.id.tv_option_wrong).invisible();
        judgementQuery.id(R.id.et_option_right).visible();
        judgementQuery.id(R.id.et_option_wrong).visible();
        isCustomEdit = true;
        judgementQuery.id(R.id.tv_judgement_type).text(activeJudegementTypes.get(position));
        // 还原可用判断题
        activeJudegementTypes.clear();
        activeJudegementTypes.addAll(judgementTypes);
      } else {
        // Picking a preset fills the two labels from its halves. The chosen side, isRight or
        // isWrong, is kept, and only its label text changes.
        String activeType = activeJudegementTypes.get(position);
        judgementQuery.id(R.id.tv_judgement_type).text(activeType);
        String[] split = new String[2];
        try {
          split = activeType.split("/");
        } catch (Exception e) {
          e.printStackTrace();
          split[0] = "";
          split[1] = "";
        }
        judgementQuery.id(R.id.tv_option_right).text(split[0]);

        judgementQuery.id(R.id.tv_option_wrong).text(split[1]);
        CharSequence settingAnswer = getJudgementSettingAnswer();
        judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);
        // 还原可用判断题
        activeJudegementTypes.clear();
        activeJudegementTypes.addAll(judgementTypes);
        activeJudegementTypes.remove(activeType);
        if (isCustomEdit) {
          judgementQuery.id(R.id.tv_option_right).visible();
          judgementQuery.id(R.id.tv_option_wrong).visible();
          judgementQuery.id(R.id.et_option_right).invisible();
          judgementQuery.id(R.id.et_option_wrong).invisible();
          isCustomEdit = false;
        }
      }
      pw.dismiss();
    });
    pw.setContentView(lvGroupList);
    pw.setOnDismissListener(() -> judgementQuery.id(R.id.iv_judgement_type).view().animate().rotation(0));
    pw.showAsDropDown(judgementQuery.id(R.id.ll_judgement_type).view());
  }

  /**
   * Removal clears the last visible slot's flag and recomputes the hint before decrementing,
   * because optionsCount - 1 still points at the slot being removed.
   */
  private void changeItemView(RelativeLayout relativeLayout, boolean isAdd) {
    if (isAdd) {
      optionsCount++;
    } else {
      checkList.set(optionsCount - 1, false);
      checkOptionsSettingAnswer();
      optionsCount--;
    }
    // Each button is disabled and greyed exactly at its limit: plus at 12 and minus at 2.
    optionsQuery.id(R.id.iv_add).enable(optionsCount != OPTIONS_COUNT_MAX);
    optionsQuery.id(R.id.iv_sub).enable(optionsCount != OPTIONS_COUNT_MIN);
    AppCompatImageView ivRemove = optionsQuery.id(R.id.iv_sub).view();
    ivRemove.setColorFilter(ContextCompat.getColor(context,
        optionsCount == OPTIONS_COUNT_MIN ? R.color.base_toolbar_text_size_preview_bg : R.color.base_theme_live_product));
    AppCompatImageView ivAdd = optionsQuery.id(R.id.iv_add).view();
    ivAdd.setColorFilter(ContextCompat.getColor(context,
        optionsCount == OPTIONS_COUNT_MAX ? R.color.base_toolbar_text_size_preview_bg : R.color.base_theme_live_product));
    // Rows hold four slots each. Row 1 appears once the count passes 4 and row 2 once it passes 8.
    // Falling to 4 or fewer hides both rows and resets their visuals.
    if (optionsCount > 4) {
      relativeLayout.getChildAt(1).setVisibility(View.VISIBLE);
      relativeLayout.getChildAt(2).setVisibility(optionsCount > 8 ? View.VISIBLE : View.GONE);
    } else {
      LinearLayout line_2 = (LinearLayout) relativeLayout.getChildAt(1);
      line_2.setVisibility(View.GONE);
      setItemsTextColorAndBg(line_2);
      LinearLayout line_3 = (LinearLayout) relativeLayout.getChildAt(2);
      line_3.setVisibility(View.GONE);
      setItemsTextColorAndBg(line_3);
    }

    // Finds the row that holds the last option and how many of its slots are used. For example, a
    // count of 6 gives row 1 with 2 slots, so items 0 and 1 show and items 2 and 3 hide with their
    // checks cleared.
    int line = optionsCount > 4 ? (optionsCount > 8 ? 2 : 1) : 0;
    int lineItemCount = optionsCount > 4 ? (optionsCount > 8 ? (optionsCount - 8) : optionsCount - 4) : optionsCount;
    LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(line);
    if (linearLayout.getChildCount() != 4) return;
    for (int i = 0; i < lineItemCount; i++) {
      View itemView = linearLayout.getChildAt(i);
      itemView.setVisibility(View.VISIBLE);
    }
    // 隐藏当前行多余的选项
    for (int i = lineItemCount; i < 4; i++) {
      View itemView = linearLayout.getChildAt(i);
      itemView.setVisibility(View.GONE);
      View imageView = itemView.findViewById(R.id.iv_check);
      imageView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Unparsable text counts as 1 before stepping. The result is never below 1, and the plus button
   * is disabled at 999.
   */
  private void changeCountDown(boolean isAdd) {
    String countString = etCountDown.getText().toString();
    int countInt;
    try {
      countInt = Integer.parseInt(countString);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      countInt = 1;
    }
    int num = isAdd ? countInt + 1 : countInt - 1;
    if (num <= TIME_MINUTE_MIN) {
      num = TIME_MINUTE_MIN;
    }
    questionQuery.id(R.id.iv_add).enable(num != TIME_MINUTE_MAX);
    questionQuery.id(R.id.iv_sub).enable(num != TIME_MINUTE_MIN);
    // setText triggers countDownWatcher, which checks the new value once more.
    etCountDown.setText(String.valueOf(num));
  }

  /**
   * The status must be between 0 and 3, must differ from the current one, and must have a matching
   * child. Otherwise a warning is logged and nothing changes.
   */
  private void changeWindow(@WindowStatus int status) {
    if (status > 3 || status < 0) {
      LPLogger.w("status onError");
      return;
    }
    if (status == this.currentWindowStatus) {
      LPLogger.w("currentWindowStatus is in effect");
      return;
    }
    LinearLayout linearLayout = $.id(R.id.ll_container).view();
    if (status >= linearLayout.getChildCount()) {
      LPLogger.w("status onError");
      return;
    }
    linearLayout.getChildAt(currentWindowStatus).setVisibility(View.GONE);
    linearLayout.getChildAt(status).setVisibility(View.VISIBLE);
    currentWindowStatus = status;
    // Returning to setup always clears the editor, so a new question starts from the defaults.
    if (status == STATUS_ANSWER_BEFORE) {
      reset();
    }
  }

  /**
   * Only the count texts are rewritten. The views built by initAnsweringView are kept.
   */
  private void changeAnsweringView(LPAnswerModel answerModel) {
    this.lpAnswerModel = answerModel;
    answeringQuery.id(R.id.tv_submit_count)
        .text(context.getString(R.string.base_answerer_publish_submit_count, answerModel.userParticipateCount, answerModel.userSubmitCount));

    ViewGroup parentView = answeringQuery.id(R.id.ll_options_container).view();

    // The judgement layout is one child with two counters, filled from options 0 and 1.
    if (this.lpAnswerModel.isJudgement()){
      int childCount = parentView.getChildCount();
      if (childCount != 1) {
        LPLogger.w("changeAnsweringView parentView childCount onError");
        return;
      }
      QueryPlus query = QueryPlus.with(parentView.getChildAt(0));
      query.id(R.id.tv_count_right).text(context.getString(R.string.base_answerer_count, answerModel.options.get(0).selectedCount));
      query.id(R.id.tv_count_wrong).text(context.getString(R.string.base_answerer_count, answerModel.options.get(1).selectedCount));
    }else {
      int parentViewChildCount = parentView.getChildCount();
      if (parentViewChildCount <= 0) {
        LPLogger.w("changeAnsweringView parentView childCount onError");
        return;
      }
      List<LPAnswerSheetOptionModel> options = answerModel.options;
      int index = 0;
      // Refreshes counts for at most three rows, which covers up to twelve options. A layout with
      // a fourth row is logged and left unchanged. The index follows row-major order, so the
      // option at position i must sit at row i / 4, item i % 4.
      if (parentViewChildCount > 3) {
        LPLogger.w("changeAnsweringView parentView childCount onError");
        return;
      }

      // The option index runs across rows in order, taking one count per item view, so the rows
      // must hold exactly as many items as the model has options.
      ViewGroup lineView1 = (ViewGroup) parentView.getChildAt(0);
      for (int j = 0; j < lineView1.getChildCount(); j++) {
        View childView = lineView1.getChildAt(j);
        TextView tvCount = childView.findViewById(R.id.tv_count);
        tvCount.setText(context.getString(R.string.base_answerer_count, options.get(index++).selectedCount));
      }
      for (int row = 1; row < parentViewChildCount; row++) {
        ViewGroup lineView2 = (ViewGroup) parentView.getChildAt(row);
        for (int j = 0; j < lineView2.getChildCount(); j++) {
          View childView = lineView2.getChildAt(j);
          TextView tvCount = childView.findViewById(R.id.tv_count);
          tvCount.setText(context.getString(R.string.base_answerer_count, options.get(index++).selectedCount));
        }
      }
    }
    
  }

  /**
   * A null model is logged and ignored, leaving the panel as it was.
   */
  private void initAnsweringView(LPAnswerModel lpAnswerModel) {
    if (lpAnswerModel == null) {
      LPLogger.e("initAnsweringView lpAnswerModel is null");
      return;
    }
    duration = lpAnswerModel.duration;
    this.lpAnswerModel = lpAnswerModel;
    LPRxUtils.dispose(timeDisposable);
    // Ticks every second, starting after one second. Example with a duration of 60: the 60th tick
    // reaches 0, and the 61st tick calls end().
    timeDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(time -> {
          if (duration <= 0) {
            end();
          }
          if (duration > 0) {
            duration--;
            answeringQuery.id(R.id.tv_endtime_tip).text(context.getString(R.string.base_answerer_endtime_countdown, getTimeString(duration)));
          }
        });
    LinearLayout answeringView = (LinearLayout) $.id(R.id.ll_container).view();
    // answeringQuery is rebound on every call so changeAnsweringView works on the panel just
    // built.
    answeringQuery = QueryPlus.with((ViewGroup) answeringView.getChildAt(STATUS_ANSWERING));
    answeringQuery.id(R.id.tv_remark).text(this.lpAnswerModel.getDescription());
    answeringQuery.id(R.id.tv_remark).visibility(TextUtils.isEmpty(this.lpAnswerModel.getDescription()) ? View.GONE : View.VISIBLE);
    answeringQuery.id(R.id.tv_endtime_tip).text(context.getString(R.string.base_answerer_endtime_countdown,
        getTimeString(this.lpAnswerModel.duration)));
    answeringQuery.id(R.id.tv_submit_count)
        .text(context.getString(R.string.base_answerer_publish_submit_count, this.lpAnswerModel.userParticipateCount, this.lpAnswerModel.userSubmitCount));
    RelativeLayout parentView = (RelativeLayout) answeringQuery.id(R.id.ll_options_container).view();
    // Cleared first so a new answer does not add items below the previous ones.
    parentView.removeAllViews();
    if (isFirstInit) {
      isFirstInit = false;
      disposables.add(answeringQuery.id(R.id.tv_end)
          .clicks()
          .throttleFirst(500L, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(v -> {
            end();
          }));
      disposables.add(answeringQuery.id(R.id.tv_revoke)
          .clicks()
          .throttleFirst(500L, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(v -> {
            revoke();
          }));
    }

    List<LPAnswerSheetOptionModel> options = lpAnswerModel.options;
    int optionsSize = options.size();
    // Judgement answers reuse the setup's judgement layout: the type selector and hint are hidden,
    // the counters are shown, and the correct side is drawn filled.
    if (lpAnswerModel.isJudgement()){
      if (lpAnswerModel.options == null || lpAnswerModel.options.size() != 2) {
        LPLogger.e("initAnsweringView options count onError");
        return;
      }

      View itemView = View.inflate(context, R.layout.uibase_answerer_layout_judgement, null);
      QueryPlus query = QueryPlus.with(itemView);
      query.id(R.id.ll_judgement_type).gone();
      query.id(R.id.tv_setting_answer).gone();
      query.id(R.id.tv_count_right).visible();
      query.id(R.id.tv_count_wrong).visible();
      

      Drawable optionNormalBg = getJudgementDrawable(context);
      query.id(R.id.iv_option_wrong).view().setBackground(optionNormalBg);
      query.id(R.id.iv_option_right).view().setBackground(optionNormalBg);
      
      // 正确
      if (lpAnswerModel.options.get(0).isRight){
        query.id(R.id.iv_check_right).visible();
        AppCompatImageView ivWrong = query.id(R.id.iv_option_right).view();
        ivWrong.setColorFilter(ContextCompat.getColor(context, R.color.base_white));
        query.id(R.id.iv_option_right).view().setBackground(new DrawableBuilder().oval()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            .build());

        AppCompatImageView ivRight = query.id(R.id.iv_option_wrong).view();
        ivRight.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
      }
      // 错误
      if (lpAnswerModel.options.get(1).isRight){
        query.id(R.id.iv_check_wrong).visible();
        AppCompatImageView ivRight = query.id(R.id.iv_option_wrong).view();
        ivRight.setColorFilter(ContextCompat.getColor(context, R.color.base_white));
        query.id(R.id.iv_option_wrong).view().setBackground(new DrawableBuilder().oval()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            .build());
        AppCompatImageView ivWrong = query.id(R.id.iv_option_right).view();
        ivWrong.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));

      }
      query.id(R.id.tv_option_right).text(lpAnswerModel.options.get(0).text);
      query.id(R.id.tv_option_wrong).text(lpAnswerModel.options.get(1).text);
      query.id(R.id.tv_count_right).text(context.getString(R.string.base_answerer_count,
          lpAnswerModel.options.get(0).selectedCount));
      query.id(R.id.tv_count_wrong).text(context.getString(R.string.base_answerer_count,
          lpAnswerModel.options.get(1).selectedCount));
      parentView.addView(itemView);
    }else {
      // Lettered answers are laid out four per row. Each item shows its count and text, and
      // correct ones get the check mark and a filled oval.
      LinearLayout childContainer = null;
      for (int i = 0; i < optionsSize; i++) {
        LPAnswerSheetOptionModel option = options.get(i);
        View itemView = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
        TextView tvBtn = itemView.findViewById(R.id.tv_option);
        tvBtn.setBackground(getOptionStateListDrawable(context));
        ImageView ivCheck = itemView.findViewById(R.id.iv_check);

        TextView tvCount = itemView.findViewById(R.id.tv_count);
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText(context.getString(R.string.base_answerer_count, option.selectedCount));
        ivCheck.setVisibility(option.isRight ? View.VISIBLE : View.INVISIBLE);
        tvBtn.setText(option.text);
        tvBtn.setTextColor(ContextCompat.getColor(context, option.isRight ? R.color.base_white : R.color.base_theme_live_product));
        tvBtn.setBackground(option.isRight ? new DrawableBuilder().oval()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
            .build() : getOptionStateListDrawable(context));
        // A new row starts at every fourth option. The first row is centred, and each later row is
        // placed below line_1 or line_2 and aligned to that row's start.
        if (i % 4 == 0) {
          childContainer = new LinearLayout(context);
          if (i == 0) {
            childContainer.setId(R.id.bjy_base_answering_question_options_line_1);
          }
          if (i == 4) {
            childContainer.setId(R.id.bjy_base_answering_question_options_line_2);
          }
          childContainer.setOrientation(LinearLayout.HORIZONTAL);
          childContainer.setGravity(Gravity.START);
          RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          if (i > 1) {
            linearLayoutParams.addRule(RelativeLayout.BELOW, i < 8 ? R.id.bjy_base_answering_question_options_line_1 : R.id.bjy_base_answering_question_options_line_2);
            linearLayoutParams.addRule(RelativeLayout.ALIGN_START, i < 8 ? R.id.bjy_base_answering_question_options_line_1 : R.id.bjy_base_answering_question_options_line_2);
          } else {
            linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
          }
          parentView.addView(childContainer, linearLayoutParams);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.dip2px(context, 20);
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 20);
        layoutParams.topMargin = DisplayUtils.dip2px(context, 4);
        childContainer.addView(itemView, layoutParams);
      }
    }
  }

  /**
   * Rebuilds all twelve slots with fresh flags and listeners. It then restores the default count,
   * height and hints, clears both judgement marks, and empties the remark and countdown. The
   * judgement type label and custom-edit mode are left as they are.
   */
  private void reset() {
    RelativeLayout container = (RelativeLayout) optionsQuery.id(R.id.ll_options_container).view();
    container.removeAllViews();
    initItemView(container);
    optionsCount = OPTIONS_COUNT_DEFAULT;
    updateOptionsContainerHeight(isJudgement);
    optionsQuery.id(R.id.iv_add).enable(true);
    optionsQuery.id(R.id.iv_sub).enable(true);
    // 选项设置正确答案
    optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));

    isRight = isWrong = false;
    // 两个选项都取消勾选
    judgementQuery.id(R.id.iv_check_right).invisible();
    judgementQuery.id(R.id.iv_check_wrong).invisible();
    // 两个选项边框都为默认
    judgementQuery.id(R.id.iv_option_right).background(getJudgementDrawable(context));
    judgementQuery.id(R.id.iv_option_wrong).background(getJudgementDrawable(context));
    // 两个选项颜色都为默认
    AppCompatImageView ivWrong = judgementQuery.id(R.id.iv_option_wrong).view();
    ivWrong.setColorFilter(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
    AppCompatImageView ivRight = judgementQuery.id(R.id.iv_option_right).view();
    ivRight.setColorFilter(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
    // 设置正确答案  未选择
    CharSequence settingAnswer = getJudgementSettingAnswer();
    judgementQuery.id(R.id.tv_setting_answer).text(settingAnswer);

    etRemark.setText("");
    etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
    // For the choice editor, publish is deselected because no letter is checked after the rebuild.
    // For the judgement editor it stays selected.
    TextView tvPublish = (TextView) questionQuery.id(R.id.tv_publish).view();
    if (!isJudgement) {
      tvPublish.setSelected(false);
    }
    hasSetRightAnswer = false;
  }

  /**
   * All twelve slots are built up front and later only shown or hidden. Each slot gets its own
   * ClickListener holding its index into checkList.
   */
  private void initItemView(RelativeLayout container) {
    checkList = new ArrayList<>();
    LinearLayout childContainer = null;
    char countChar = 'A';
    for (int i = 0; i < OPTIONS_COUNT_MAX; i++) {
      View itemView = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
      QueryPlus query = QueryPlus.with(itemView);
      query.id(R.id.tv_option).text(String.valueOf(countChar));
      query.id(R.id.tv_option).view().setBackground(getOptionStateListDrawable(context));
      ImageView ivCheck = query.id(R.id.iv_check).view();
      TextView textView = query.id(R.id.tv_option).view();
      textView.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
      clickListener = new ClickListener(i, ivCheck, textView);
      query.id(R.id.tv_option).clicked(clickListener);
      query.id(R.id.iv_check).clicked(clickListener);
      checkList.add(i, false);
      countChar++;
      if (i % 4 == 0) {
        childContainer = new LinearLayout(context);
        childContainer.setOrientation(LinearLayout.HORIZONTAL);
        childContainer.setGravity(Gravity.START);
        if (i == 0) {
          childContainer.setId(R.id.bjy_base_question_options_line_1);
        }
        if (i == 4) {
          childContainer.setId(R.id.bjy_base_question_options_line_2);
        }
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        if (i > 0) {
          linearLayoutParams.addRule(RelativeLayout.BELOW, i < 8 ? R.id.bjy_base_question_options_line_1 : R.id.bjy_base_question_options_line_2);
          linearLayoutParams.addRule(RelativeLayout.ALIGN_START, i < 8 ? R.id.bjy_base_question_options_line_1 : R.id.bjy_base_question_options_line_2);
        } else {
          linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        container.addView(childContainer, linearLayoutParams);
      }
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.leftMargin = DisplayUtils.dip2px(context, 8);
      layoutParams.rightMargin = DisplayUtils.dip2px(context, 8);
      layoutParams.topMargin = DisplayUtils.dip2px(context, 2);
      layoutParams.bottomMargin = DisplayUtils.dip2px(context, 2);
      childContainer.addView(itemView, layoutParams);
      
    }
    // Rows 2 and 3 start hidden, so only the first row of four shows, matching the default count.
    container.getChildAt(1).setVisibility(View.GONE);
    container.getChildAt(2).setVisibility(View.GONE);
  }

  /**
   * Puts every slot in a row back to the unchecked look: check hidden, outlined oval and
   * product-colored text.
   */
  private void setItemsTextColorAndBg(LinearLayout linearLayout) {
    for (int i = 0; i < linearLayout.getChildCount(); i++) {
      linearLayout.getChildAt(i).findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);
      TextView tv = (TextView) linearLayout.getChildAt(i).findViewById(R.id.tv_option);
      tv.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
      tv.setBackground(
          new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).strokeWidth(DisplayUtils.dip2px(context, 2)).build());
    }
  }

  /**
   * Toggles one slot's flag, redraws it as filled or outlined, and refreshes the answer hint and
   * publish state.
   */
  class ClickListener implements View.OnClickListener {
    private int index;
    private ImageView imageView;
    private TextView textView;

    public ClickListener(int index, ImageView imageView, TextView textView) {
      this.index = index;
      this.imageView = imageView;
      this.textView = textView;
    }

    @Override
    public void onClick(View v) {
      boolean temp = checkList.get(index);
      checkList.set(index, !temp);
      imageView.setVisibility(temp ? View.INVISIBLE : View.VISIBLE);
      textView.setTextColor(ContextCompat.getColor(context, temp ? R.color.base_theme_live_product : R.color.base_white));
      textView.setBackground(!temp ? new DrawableBuilder().oval()
          .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
          .build() : new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
          R.attr.base_theme_live_product_color)).strokeWidth(DisplayUtils.dip2px(context, 2)).build());
      checkOptionsSettingAnswer();
    }
  }

  private ClickListener clickListener;

  /**
   * Lists the letters of checked slots. For example, slots 0 and 2 checked gives "A C ". An answer
   * counts as set unless every slot is unchecked, and the publish button mirrors that.
   */
  private void checkOptionsSettingAnswer() {
    int length = checkList.size();
    int rightCount = 0;
    StringBuilder answerBuilder = new StringBuilder();
    for (int i = 0; i < length; i++) {
      if (checkList.get(i)) {
        hasSetRightAnswer = true;
        char text = (char) ('A' + i);
        answerBuilder.append(text).append(" ");
      } else {
        rightCount++;
      }
    }
    hasSetRightAnswer = (length != rightCount);
    TextView tvPublish = (TextView) questionQuery.id(R.id.tv_publish).view();
    if (hasSetRightAnswer) {
      String answer = context.getString(R.string.base_timer_setted_answer, answerBuilder.toString());
      SpannableStringBuilder ssb = new SpannableStringBuilder(answer);
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(
          context,
          R.attr.base_theme_window_assistant_text_color));
      int startIndx = answer.indexOf("：");
      if (startIndx != -1) {
        ssb.setSpan(foregroundColorSpan, startIndx + 1, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      optionsQuery.id(R.id.tv_setting_answer).text(ssb);
      tvPublish.setSelected(true);
    } else {
      optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));
      tvPublish.setSelected(false);
    }
  }

  /**
   * Does nothing when that editor is already shown. The judgement editor always leaves publish
   * selected; the choice editor restores it from hasSetRightAnswer.
   */
  private void chooseQuestionContentView(boolean isJudgement) {
    if (this.isJudgement == isJudgement)
      return;
    questionQuery.id(R.id.ll_options_container).visibility(isJudgement ? View.GONE : View.VISIBLE);
    questionQuery.id(R.id.ll_judgement_container).visibility(isJudgement ? View.VISIBLE : View.GONE);
    this.isJudgement = isJudgement;
    TextView tvJudgement = questionQuery.id(R.id.tv_judgement).view();
    tvJudgement.setSelected(isJudgement);
    TextView tvOptions = questionQuery.id(R.id.tv_options).view();
    tvOptions.setSelected(!isJudgement);
    TextView tvPublish = questionQuery.id(R.id.tv_publish).view();
    if (isJudgement) {
      tvOptions.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_text_color));
      tvPublish.setSelected(true);
      updateOptionsContainerHeight(true);
    } else {
      tvOptions.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color));
      tvPublish.setSelected(hasSetRightAnswer);
      updateOptionsContainerHeight(false);
    }
  }

  /**
   * For example, nine or more choice options use the taller height. The judgement editor and
   * counts of eight or fewer use the normal one.
   */
  private void updateOptionsContainerHeight(boolean isJudgement) {
    ViewGroup.LayoutParams layoutParams = $.contentView().getLayoutParams();
    // 选项超过两行时使用更高的窗口
    layoutParams.height = optionsCount > 8 && !isJudgement
        ? context.getResources().getDimensionPixelSize(R.dimen.bjy_base_default_answer_teacher_height_max)
        : context.getResources().getDimensionPixelSize(R.dimen.bjy_base_default_answer_teacher_height);
    $.contentView().setLayoutParams(layoutParams);
  }

  /**
   * Requests an end flagged as a revoke. The window changes only when the end event arrives and
   * its isRevoke branch calls reEdit.
   */
  private void revoke() {
    routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(true, 0L);
  }

  /**
   * Returns to setup and clears the ranking's select-all state and adapter, so the next round
   * starts without earlier selections.
   */
  private void reEdit() {
    changeWindow(STATUS_ANSWER_BEFORE);
    reset();
    QueryPlus ranking = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
    SelectAllView view = ranking.id(R.id.view_all_select).view();
    view.setSelectStatus(0);
    view.setVisibility(View.VISIBLE);

    if (rankingAdapter != null){
      rankingAdapter.reset();
    }
  }

  /**
   * The timer is stopped locally right away. The switch to results waits for the room's end event.
   */
  private void end() {
    LPRxUtils.dispose(timeDisposable);
    routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(false, 0L);
  }

  private void publish() {
    // Choice questions need a checked letter. Judgement questions need a chosen side and must not
    // be in custom editing. Otherwise a toast is shown and nothing is sent.
    if (hasSetRightAnswer || isJudgement) {
      if (isJudgement && !isWrong && !isRight) {
        showToastMessage(getString(R.string.base_timer_setting_answer));
        return;
      }
      if (isJudgement && isCustomEdit) {
        showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
        return;
      }
      LPAnswerModel model = new LPAnswerModel();
      model.setType(isJudgement);
      try {
        // Minutes are turned into seconds. For example, "3" gives 180. Text that fails to parse
        // falls back to 60 seconds.
        model.duration = Integer.parseInt(etCountDown.getText().toString()) * 60L;
      } catch (NumberFormatException e) {
        e.printStackTrace();
        model.duration = TIME_MINUTE_MIN * 60L;
      }
      // description中可能有换行，需要去除
      model.setDescription(etRemark.getText().toString().trim().replace("\n", " "));
      // The start time comes from the local clock at publish time, in seconds as the result reads it.
      model.timeStart = System.currentTimeMillis() / 1000L;
      if (isJudgement){
        model.options = getJudgementOptionList();
      }else {
        model.options = getSheetOptionList();
      }
      // The window does not switch panels here. It waits for the answer-start event from the room.
      model.isShowAnswer = ((Switch) questionQuery.id(R.id.sw_show_answer).view()).isChecked();

      routerListener.getLiveRoom().getToolBoxVM().requestAnswerStart(model);
    } else {
      showToastMessage(getString(R.string.base_timer_setting_answer));
    }
  }

  
  /**
   * Hides the soft keyboard for whatever window the given view is attached to.
   */
  public static void hideInput(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Joins the texts of correct options, each followed by a space. For example, options A and C
   * give "A C ".
   */
  private String getRightAnswer() {
    List<LPAnswerSheetOptionModel> options = lpAnswerModel.options;
    int size = options.size();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++) {
      LPAnswerSheetOptionModel option = options.get(i);
      if (option.isRight) {
        sb.append(option.text).append(" ");
      }
    }
    return sb.toString();
  }

  /**
   * Built once at 330x190 dp and then reused. Confirming ends the running answer and closes the
   * window.
   */
  private void showRemindDialog() {
    if (remindDialog == null) {
      remindDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue);
      WindowManager.LayoutParams layoutParams = remindDialog.getWindow().getAttributes();
      if (layoutParams != null) {
        layoutParams.width = DisplayUtils.dip2px(context, 330);
        layoutParams.height = DisplayUtils.dip2px(context, 190);
      }
      remindDialog.setMainDisplayText(context.getString(R.string.base_answering_close_remind));
      remindDialog.setNegative("取消", null);
      remindDialog.setPositive("确认", (dialog, which) -> closeWindowWhenAnswering());
    }
    if (!remindDialog.isShowing()) {
      remindDialog.show();
    }
  }

  /**
   * Stops the timer, requests a revoke-flagged end, asks to destroy the answerer component, and
   * then closes.
   */
  private void closeWindowWhenAnswering() {
    LPRxUtils.dispose(timeDisposable);
    routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(true, 0L);
    routerListener.getLiveRoom().getToolBoxVM().requestComponentDestroy(LPConstants.ComponentType.Answerer);
    closeSelf();
  }

  /**
   * Skipped when no live room is available.
   */
  private void requestAnswerPullReq(String answerId) {
    if (routerListener.getLiveRoom() != null) {
      routerListener.getLiveRoom().getToolBoxVM().requestAnswerPullReq(answerId);
    }
  }

  private void requestAnswerRankList(int range, String number, int groupId) {
    if (routerListener.getLiveRoom() != null) {
      routerListener.getLiveRoom().getToolBoxVM().requestAnswerRankList(range, number, groupId);
    }
  }

  /**
   * Returns an empty list when no records have been pulled. Otherwise each record for the current
   * answer id is returned with its user's group fields filled in by replaceUser.
   */
  private List<LPUserAnswerDetail> getDetailDatas() {
    List<LPUserAnswerDetail> lpUserAnswerDetails = new LinkedList<>();
    if (recordMap == null) return lpUserAnswerDetails;

    LPAnswerRecordModel lpAnswerRecordModel = recordMap.get(lpAnswerModel.id);
    if (lpAnswerRecordModel != null && lpAnswerRecordModel.userDetails != null) {
      for (Map.Entry<Object, LPUserAnswerDetail> entry : lpAnswerRecordModel.userDetails.entrySet()) {
        LPUserAnswerDetail detail = replaceUser(entry.getValue());
        lpUserAnswerDetails.add(detail);
      }
    }
    return lpUserAnswerDetails;
  }

  /**
   * Matches students by number and copies the group id and group item from the first match. A user
   * without a match keeps its record unchanged.
   */
  private LPUserAnswerDetail replaceUser(LPUserAnswerDetail lpUserAnswerDetail) {
    Set<LPUserModel> studentList = getStudentList();
    for (LPUserModel userModel : studentList) {
      if (userModel.number.equals(lpUserAnswerDetail.user.number)) {
        lpUserAnswerDetail.user.groupId = userModel.groupId;
        lpUserAnswerDetail.user.groupItem = userModel.groupItem;
        break;
      }
    }
    return lpUserAnswerDetail;
  }

  /**
   * Runs each time the detail panel opens. It rebinds the buttons and creates a new adapter, which
   * the pull handler refreshes while this panel is shown.
   */
  private void generateDetailView() {
    LinearLayout containerLayout = $.id(R.id.ll_container).view();
    QueryPlus detailQuery = QueryPlus.with(containerLayout.getChildAt(STATUS_ANSWER_DETAIL));
    detailQuery.id(R.id.tv_reedit).clicked(v -> {
      reEdit();
    });
    detailQuery.id(R.id.tv_return).clicked(v -> {
      changeWindow(STATUS_ANSWERED);
    });
    detailQuery.id(R.id.tv_right_answer).text(context.getString(R.string.base_answerer_right, getRightAnswer()));

    ListView listView = detailQuery.id(R.id.listView).view();
    listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.base_divider_line_other)));
    listView.setDividerHeight(2);
    List<LPUserAnswerDetail> dataList = getAllDetailDatas();
    detailAdapter = new RecordAdapter(context, dataList);
    listView.setAdapter(detailAdapter);
  }

  /**
   * Collects online users from every group except teachers and assistants, tagging each with its
   * group model. If that yields nobody, the room's plain student list is used.
   */
  private Set<LPUserModel> getStudentList() {
    Set<LPUserModel> students = new HashSet<>();
    for (LPGroupItem lpGroupItem : routerListener.getLiveRoom().getOnlineUserVM().getGroupList()) {
      for (LPUserModel lpUserModel : lpGroupItem.userModelList) {
        // 过滤老师、助教
        if (lpUserModel.getType() != LPConstants.LPUserType.Teacher && lpUserModel.getType() != LPConstants.LPUserType.Assistant) {
          lpUserModel.groupItem = lpGroupItem.groupItemModel;
          students.add(lpUserModel);
        }
      }
    }
    if (students.isEmpty() && routerListener.getLiveRoom().getOnlineUserVM().getStudentList() != null
            && !routerListener.getLiveRoom().getOnlineUserVM().getStudentList().isEmpty()) {
      students.addAll(routerListener.getLiveRoom().getOnlineUserVM().getStudentList());
    }
    return students;
  }
  
  /**
   * Three cases. With no records, each student gets a blank row. If the student and record counts
   * match, the records are used as they are. Otherwise each student gets a row and the matching
   * records are copied in by userId; for example, 5 students and 3 records give 5 rows, 3 of them
   * filled.
   */
  private List<LPUserAnswerDetail> getAllDetailDatas() {
    List<LPUserAnswerDetail> resultList = new ArrayList<>();

    List<LPUserAnswerDetail> detailDatas = getDetailDatas();
    Set<LPUserModel> studentList = getStudentList();
    if (detailDatas.isEmpty()) {
      for (LPUserModel userModel : studentList) {
        LPUserAnswerDetail detail = new LPUserAnswerDetail();
        detail.user = userModel;
        resultList.add(detail);
      }
    } else {
      if (studentList.size() == detailDatas.size()) {
        //数量相同，直接使用答题详情
        resultList.addAll(detailDatas);
      } else {
        //数量不一致，需要处理增量数据
        for (LPUserModel userModel : studentList) {
          LPUserAnswerDetail detail = new LPUserAnswerDetail();
          detail.user = userModel;
          resultList.add(detail);
        }

        for (LPUserAnswerDetail detail : resultList) {
          for (LPUserAnswerDetail answerDetail : detailDatas) {
            if (detail.user.userId.equals(answerDetail.user.userId)) {
              //赋值detail对象
              detail.copy(answerDetail);
            }
          }
        }
      }
    }
    return resultList;
  }


  /**
   * The chart tab starts selected. The result and ranking views share one layoutParams instance.
   * When resuming a running answer, the chart is filled right away from the given model.
   */
  private void initSituationView(View situationView) {
    situationQuery = QueryPlus.with(situationView);
    situationQuery.id(R.id.tv_result).setSelected(true);

    disposables.add(situationQuery.id(R.id.tv_rule_description).clicks()
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          showRulePopWindow();
        }));

    disposables.add(situationQuery.id(R.id.tv_result).clicks()
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          chooseSituationContentView(false);
        }));

    disposables.add(situationQuery.id(R.id.tv_ranking).clicks()
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
          chooseSituationContentView(true);
        }));

    View resultView = View.inflate(context, R.layout.uibase_answerer_window_result, null);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    LinearLayout container = situationQuery.id(R.id.ll_result_container).view();
    container.addView(resultView, layoutParams);
    initResultView();

    QueryPlus queryPlusRanking = situationQuery.id(R.id.ll_ranking_container);
    View rankingView = View.inflate(context, R.layout.bjy_base_answer_window_ranking, null);
    container = queryPlusRanking.view();
    container.addView(rankingView, layoutParams);
    initRankingView();

    if (lpAnswerModel != null) {
      generateResultView(lpAnswerModel);
    }
  }


  private void initRankingView() {
    QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
    tabLayout = query.id(R.id.tops_tab_layout).view();
    tabLayout.addOnTabSelectedListener(tabSelectedListener);

    // For each user waiting for praise, the local award count and the praise count go up by one,
    // or a new entry starting at 1 is made. For example, a count of 2 with 1 praise becomes 3 and
    // 2. All users are then sent in one request carrying the whole record.
    query.id(R.id.iv_praise).clicked(v -> {
      if (rankingAdapter != null){
        // 当选的用户
        List<String> waitPraiseList = rankingAdapter.getWaitPraiseList();
        // With nobody picked, a toast asks for a selection unless every row has already been
        // praised.
        if (waitPraiseList.size() == 0) {
          if (!rankingAdapter.isPraisedFull()) {
            showToastMessage("请勾选后再点赞");
          }
          return;
        }
        List<String> toList = new ArrayList<>(waitPraiseList);
        for (String awardUserNumber : waitPraiseList) {
          LPAwardUserInfo info = record.get(awardUserNumber);
          if (info == null) {
            // 没数据直接发
            Map<String, Integer> typeCount = new HashMap<>();
            typeCount.put(AWARD_TYPE, 1);
            info = new LPAwardUserInfo(1, typeCount);
          } else {
            // 本地总数+1
            info.count += 1;
            // 本地获奖管理+1
            Map<String, Integer> typeCount = info.typeCount;
            if (typeCount == null) {
              typeCount = new HashMap<>();
              typeCount.put(AWARD_TYPE, 1);
            } else {
              Integer count = typeCount.get(AWARD_TYPE);
              if (count == null) {
                typeCount.put(AWARD_TYPE, 1);
              } else {
                typeCount.put(AWARD_TYPE, count + 1);
              }
            }
            info.typeCount = typeCount;
          }
          record.put(awardUserNumber, info);
          // 页面刷新
          rankingAdapter.praisedUser(awardUserNumber);
        }

        requestAward(AWARD_TYPE, toList, record);
      }
     
    });
    query.id(R.id.ll_group_selector).clicked(v -> {
      showGroupMenu();
    });
    QueryPlus finalQuery = query;
    // Select-all switches only between 0 and 2 and passes the new state to the adapter.
    query.id(R.id.view_all_select).clicked(v -> {
      SelectAllView view = ((SelectAllView) v);
      if (view.getSelectedStatus() == 0) {
        view.setSelectStatus(2);
      } else {
        view.setSelectStatus(0);
      }
      if (rankingAdapter != null) {
        rankingAdapter.selectAll(view.getSelectedStatus());
      }
    });
    ((SelectAllView) query.id(R.id.view_all_select).view()).setSelectStatus(0);
    updateGroupList(getGroupList());
    // The adapter reports selection changes back. -1 hides the select-all control; any other value
    // is shown on it.
    rankingAdapter = new RankingAdapter(context, lpGroupItems,selectedItem ,getAwardValue(),  status -> {
      //动态改变最上面的 ui样式
      SelectAllView view = (SelectAllView) finalQuery.id(R.id.view_all_select).view();
      if (status == -1){
        view.setVisibility(View.INVISIBLE);
      }else {
        view.setSelectStatus(status);
      }
    });
    RecyclerView rvAnswerRanking = query.id(R.id.recycler_view_group).view();
    rvAnswerRanking.setLayoutManager(new LinearLayoutManager(context));
    rvAnswerRanking.setAdapter(rankingAdapter);
  }

  /**
   * Merges the room's stored awards into record so local counts continue from them. Returns null
   * when the room has no award value.
   */
  private LPInteractionAwardModel.AwardValue getAwardValue() {
    if (routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getAwardValue() != null){
      LPInteractionAwardModel.AwardValue awardValue = routerListener.getLiveRoom().getAwardValue().value;
      record.putAll(awardValue.getRecordAward());
      return awardValue;
    }
    return null;
  }

  /**
   * Drops the group with id 0 and returns an empty list when there is no live room or no groups.
   */
  private List<LPGroupItem> getGroupList() {
    List<LPGroupItem> groupItems = new ArrayList<>();
    if (routerListener.getLiveRoom() != null && !routerListener.getLiveRoom().getOnlineUserVM().getGroupList().isEmpty()) {
      for (LPGroupItem groupItem : routerListener.getLiveRoom().getOnlineUserVM().getGroupList()) {
        if (groupItem.id != 0) {
          groupItems.add(groupItem);
        }
      }
    }
    return groupItems;
  }

  protected void requestAward(String type, List<String> toList, HashMap<String, LPAwardUserInfo> recordAward) {
    if (routerListener.getLiveRoom() != null) {
      routerListener.getLiveRoom().requestAward("-1", toList, type, recordAward);
    }
  }

  /**
   * Lists every group and adds an entry with id 0 at the end to cover all groups. A current filter
   * with id 0 is replaced by that entry, so highlighting by id marks it.
   */
  private void showGroupMenu() {
    if (lpGroupItems.isEmpty()) return;
    QueryPlus finalQuery = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
    finalQuery.id(R.id.iv_group_selector).view().animate().rotation(180);
    List<LPResRoomGroupInfoModel.GroupItem> groupItemList = new ArrayList<>();
    for (LPGroupItem groupItem : lpGroupItems) {
      groupItemList.add(groupItem.groupItemModel);
    }
    LPResRoomGroupInfoModel.GroupItem groupItem = new LPResRoomGroupInfoModel.GroupItem(0);
    groupItem.name = "全部分组";
    groupItemList.add(groupItem);
    if (selectedItem.id == 0) {
      selectedItem = groupItem;
    }
    PopupWindow pw = new PopupWindow(context);
    pw.setFocusable(true);
    pw.setWidth(finalQuery.id(R.id.ll_group_selector).view().getWidth());
    pw.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.base_common_stronger_layer_bg_with_stroke));
    BaseAdapter adapter = new BaseAdapter<LPResRoomGroupInfoModel.GroupItem >(context, R.layout.bjy_base_answer_window_ranking_group_menu, groupItemList) {
      private final int normalColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(AdminAnswererWindow.this.context, R.attr.base_theme_window_main_text_color);
      private final int selectedColor = ContextCompat.getColor(AdminAnswererWindow.this.context, R.color.bjy_live_product_blue);

      @Override
      public void convert(ViewHolder holder, LPResRoomGroupInfoModel.GroupItem item, int position) {
        holder.getConvertView().setBackground(new DrawableBuilder()
            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(AdminAnswererWindow.this.context, R.attr.base_theme_window_bg_color))
            .strokeColor(ContextCompat.getColor(AdminAnswererWindow.this.context, R.color.base_main_color_layer_10))
            .strokeWidth(DisplayUtils.dip2px(AdminAnswererWindow.this.context, 1)).build());
        TextView tvMenuItem = holder.getView(R.id.answer_menu_tv);
        tvMenuItem.setTextColor(item.id == AdminAnswererWindow.this.selectedItem.id ? selectedColor : normalColor);
        tvMenuItem.setText(item.name);
      }
    };
    ListView lvGroupList = new ListView(context);
    lvGroupList.setDividerHeight(0);
    lvGroupList.setAdapter(adapter);
    // Picking the current filter again does nothing. Otherwise the selector label changes and a
    // new rank list is requested with the current tab's length.
    lvGroupList.setOnItemClickListener((parent, view, position, id) -> {
      if (groupItemList.get(position).id == selectedItem.id) return;
      selectedItem = groupItemList.get(position);
      finalQuery.id(R.id.tv_group_selector).text(selectedItem.name);
      requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), groupItemList.get(position).id);
      pw.dismiss();
    });
    pw.setContentView(lvGroupList);
    pw.setOnDismissListener(() -> finalQuery.id(R.id.iv_group_selector).view().animate().rotation(0));
    pw.showAsDropDown(finalQuery.id(R.id.ll_group_selector).view());
  }


  private void initResultView() {
    // The detail panel is built before it is shown, because the refresh below needs the adapter
    // created in generateDetailView.
    situationQuery.id(R.id.ll_result_container).view().findViewById(R.id.tv_detail).setOnClickListener(v -> {
      generateDetailView();
      changeWindow(STATUS_ANSWER_DETAIL);
      detailAdapter.notifyDataSetChanged();
    });
    situationQuery.id(R.id.ll_result_container).view().findViewById(R.id.tv_reedit).setOnClickListener(v -> {
      reEdit();
    });
  }

  private String getTimeString(long time) {
    return getTimeStringAppend(time, "");
  }

  /**
   * Formats seconds as zero-padded mm:ss with the prefix in front. For example, 125 gives "02:05"
   * and 6000 gives "100:00". Zero gives an empty string with no prefix.
   */
  private String getTimeStringAppend(long time, String append) {
    StringBuilder timeSb = new StringBuilder();
    long minute = time / 60;
    long seconds = time % 60;
    if (time != 0) {
      timeSb.append(append)
          .append(minute > 9 ? "" : "0")
          .append(minute)
          .append(":")
          .append(seconds > 9 ? "" : "0")
          .append(seconds);
    }
    return timeSb.toString();
  }

  /**
   * Outlined oval when the view is not selected, filled red oval when it is.
   */
  private Drawable getOptionStateListDrawable(Context context) {
    Drawable selectedDrawable = new DrawableBuilder().oval()
        .solidColor(ContextCompat.getColor(context, R.color.base_toolbar_red))
        .build();
    Drawable normalBg = new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
        R.attr.base_theme_live_product_color)).strokeWidth(DisplayUtils.dip2px(context, 2)).build();
    return new StateListDrawableBuilder().normal(normalBg).selected(selectedDrawable).build();
  }

  /**
   * The rule text places icons on two-space placeholders using ImageSpan. The rule link stays in
   * the product color while the popup is open and gets its normal color back when it closes.
   */
  private void showRulePopWindow() {
    hideInput(context, view);
    PopupWindow pw = new PopupWindow(context);
    pw.setFocusable(true);
    pw.setWidth(DisplayUtils.dip2px(context, 185));
    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    pw.setBackgroundDrawable(new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
        .strokeColor(ContextCompat.getColor(context, R.color.base_main_color_layer_10))
        .strokeWidth(DisplayUtils.dip2px(context, 1))
        .build());
    Drawable drawableRight = ContextCompat.getDrawable(context, R.drawable.base_answer_true_icon);
    Drawable drawableWrong = ContextCompat.getDrawable(context, R.drawable.base_answer_false_icon);
    int width = DisplayUtils.dip2px(context, 14);
    drawableRight.setBounds(0, 0, width, width);
    drawableWrong.setBounds(0, 0, width, width);

    TextView textView = new TextView(context);
    textView.setText("1、答题排名按照学生答题正确总数由高到低向下依次进行排列。\n" +
        "2、单次答题出完排名后，一人只能获赞一次，获赞后复选框禁用，下次答题结束出排名时恢复。\n");
    textView.append("3、");
    SpannableString imgTrue = new SpannableString("  ");
    ImageSpan imageSpanTrue = new ImageSpan(drawableRight, ImageSpan.ALIGN_BOTTOM);
    imgTrue.setSpan(imageSpanTrue, 0, imgTrue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.append(imgTrue);
    textView.append("代表本次答题正确，");
    SpannableString imgFalse = new SpannableString("  ");
    ImageSpan imageSpanFalse = new ImageSpan(drawableWrong, ImageSpan.ALIGN_BOTTOM);
    imgFalse.setSpan(imageSpanFalse, 0, imgFalse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.append(imgFalse);
    textView.append("代表本次答题错误。");
    textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
    textView.setTextSize(13);
    textView.setPadding(8, 8, 8, 8);
    pw.setContentView(textView);
    situationQuery.id(R.id.tv_rule_description).textColor(R.color.base_theme_live_product);
    pw.setOnDismissListener(() -> situationQuery.id(R.id.tv_rule_description).setTextColor(
        ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color)));
    pw.showAsDropDown(situationQuery.id(R.id.tv_rule_description).view(), 0, 0, Gravity.END);
  }

  @Override
  protected View onCreateView(Context context) {
    // Portrait windows have rounded top corners and no shadow. Landscape windows use the common
    // window background with a shadow.
    setNeedShowShadow(!DisplayUtils.isPortrait(context));
    View view = View.inflate(context, R.layout.uibase_answerer_window, null);
    if (DisplayUtils.isPortrait(context)) {
      view.setBackground(new DrawableBuilder().rectangle()
          .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
          .cornerRadii(Math.round(UtilsKt.getDp(12.0f)), Math.round(UtilsKt.getDp(12.0f)), 0, 0)
          .build()
      );
    } else {
      view.setBackground(ThemeDataUtil.getCommonWindowBg(context));
    }
    return view;
  }

  /**
   * Disposes every subscription and the timer and removes the tab and text listeners before the
   * base window's cleanup.
   */
  @Override
  public void onDestroy() {
    LPRxUtils.dispose(disposables);
    LPRxUtils.dispose(timeDisposable);
    selectedItem = null;
    tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    etRemark.removeTextChangedListener(remarkWatcher);
    etCountDown.removeTextChangedListener(countDownWatcher);
    super.onDestroy();
  }

  @Override
  protected boolean onTouchEvent(View view, MotionEvent event) {
    // In custom editing, a touch down outside both edit fields while both are filled clears their
    // focus. That triggers the focus listeners, which apply the custom pair.
    if (event.getAction() == MotionEvent.ACTION_DOWN){
      if (isCustomEdit) {
        EditText etRight = judgementQuery.id(R.id.et_option_right).view();
        EditText etWrong = judgementQuery.id(R.id.et_option_wrong).view();
        //获取EditText的位置，然后作比较
        boolean outsideRight = clearEditTextFocus(etRight, event);
        boolean outsideWrong = clearEditTextFocus(etWrong, event);
        if (outsideRight && outsideWrong) {
          if (TextUtils.isEmpty(etRight.getText()) || TextUtils.isEmpty(etWrong.getText())) {
          } else {
            etRight.clearFocus();
            etWrong.clearFocus();
          }
        }
      }
    }
    return super.onTouchEvent(view, event);
  }
  /**
   * Returns true when the touch lies outside the view's window bounds. Points exactly on an edge
   * count as outside, because the comparisons are strict.
   */
  private boolean clearEditTextFocus(View view, MotionEvent evt) {
    int[] location = {0, 0};
    view.getLocationInWindow(location);
    int left = location[0];
    int top = location[1];
    // 获取宽高
    int bottom = top + view.getHeight();
    int right = left + view.getWidth();
    boolean intersectWidth = evt.getX() > left && evt.getX() < right;
    boolean intersectHeight = evt.getY() > top && evt.getY() < bottom;
    // 相交，不处理，否则清除焦点
    return !(intersectWidth && intersectHeight);
  }
}
