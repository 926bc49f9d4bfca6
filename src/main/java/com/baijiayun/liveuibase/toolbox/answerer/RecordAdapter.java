/*
 * Binds one answer record per row of the layout given to BaseAdapter: the user's name passed
 * through CommonUtils.getEncodePhoneNumber, the group name, the chosen options' texts and a right
 * or wrong icon.
 */
package com.baijiayun.liveuibase.toolbox.answerer;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPUserAnswerDetail;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseAdapter;
import com.baijiayun.liveuibase.base.ViewHolder;

import java.util.List;

/**
 * The answer card's detail list: each student with the group, the options chosen and whether the
 * answer was right.
 */
public class RecordAdapter extends BaseAdapter<LPUserAnswerDetail> {

    public RecordAdapter(Context context, List<LPUserAnswerDetail> data) {
        super(context, R.layout.uibase_answerer_item_record, data);
    }

    @Override
    protected void convert(ViewHolder helper, LPUserAnswerDetail item, int position) {
        ((TextView) helper.getView(R.id.tv_name)).setText(CommonUtils.getEncodePhoneNumber(item.user.name));
        ((TextView) helper.getView(R.id.tv_group_name)).setText(item.user.groupItem == null ? "" : item.user.groupItem.name);
        // Option texts are joined with no separator, so options A and C show as AC; null answers
        // leave the field empty.
        StringBuilder chosen = new StringBuilder();
        if (item.answers != null) {
            for (LPAnswerSheetOptionModel option : item.answers) {
                chosen.append(option.text);
            }
        }
        ((TextView) helper.getView(R.id.tv_answer)).setText(chosen);
        ((ImageView) helper.getView(R.id.iv_answer_true_or_false))
                .setImageResource(item.isCorrect ? R.drawable.base_answer_true_icon : R.drawable.base_answer_false_icon);
    }
}
