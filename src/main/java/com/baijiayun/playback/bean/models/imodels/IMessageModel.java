package com.baijiayun.playback.bean.models.imodels;

/**
 * A chat message as the chat view model holds it.
 */
public interface IMessageModel {
}
