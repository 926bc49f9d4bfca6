/*
 * Routes each player event to the statistics reporter and the progress ticker, and passes status,
 * source and definition changes to the reporter only. The reporter is set up on the first source
 * change that comes with a definition. reporterReady records this, and later source changes and
 * release touch the reporter only once it is set.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.event.OnCounterListener;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

/**
 * Hands the player's events to the statistics reporter and to the ticker that drives the
 * progress callbacks.
 */
public class PlaybackController {
    public final PlayerStatisticsReporter statisticsReporter;
    public final CounterTicker counterTicker;
    public boolean reporterReady;

    public PlaybackController(Context context, IPlayer player, OnCounterListener counterListener) {
        statisticsReporter = new PlayerStatisticsReporter(context);
        statisticsReporter.setPlayer(player);
        counterTicker = new CounterTicker(1000);
        counterTicker.setCounterListener(counterListener);
    }

    public void onPlayerEvent(int event, Bundle bundle) {
        // start runs before the reporter sees the start event itself.
        if (event == IPlayer.EVENT_START) {
            statisticsReporter.start();
        }
        statisticsReporter.onPlayerEvent(event, bundle);
        counterTicker.onPlayerEvent(event, bundle);
    }

    public void onStatusChange(PlayerStatus status) {
        statisticsReporter.onStatusChange(status);
    }

    /**
     * A new address: the first sets the reporter up, later ones close the segment played so far.
     */
    public void onSourceChanged(String url, VideoItem videoItem, VideoDefinition definition, String cdn, long fileSize) {
        // A first address with a null definition is skipped entirely; setup waits for one that has
        // a definition, and no switch is reported before then.
        if (!reporterReady && definition != null) {
            statisticsReporter.init(url, videoItem, definition, cdn, fileSize);
            reporterReady = true;
        } else if (reporterReady) {
            statisticsReporter.switchVideo(url, cdn);
            statisticsReporter.videoItem = videoItem;
        }
    }

    public void onDefinitionChanged(int type, long fileSize) {
        statisticsReporter.onDefinitionChange(type, fileSize);
    }

    /**
     * Closes the segment played up to the seek.
     */
    public void prepareSeek() {
        // A synthetic seek event with an empty bundle goes to the reporter only; the ticker is not
        // told.
        statisticsReporter.onPlayerEvent(IPlayer.EVENT_SEEK_TO, new Bundle());
    }

    public void setUser(String userName, String userIdentity) {
        statisticsReporter.setUser(userName, userIdentity);
    }

    public void release() {
        // The ticker is stopped in every case, but the reporter is released only if init ran.
        counterTicker.stopCounting();
        if (reporterReady) {
            statisticsReporter.release();
        }
    }
}
