package com.baijiayun.playback.bean;

import com.baijiayun.playback.bean.models.LPExpressionModel;

import java.util.List;

/**
 * The chat expressions of a class, as the expression request and expression.json return them.
 */
public class ExpressionData {
    public List<LPExpressionModel> expression;
}
