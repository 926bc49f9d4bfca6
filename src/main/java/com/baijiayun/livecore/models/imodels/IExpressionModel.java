package com.baijiayun.livecore.models.imodels;

/**
 * A chat expression (emoji image) offered to the user.
 */
public interface IExpressionModel {
}
