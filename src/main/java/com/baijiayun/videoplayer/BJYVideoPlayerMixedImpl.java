/*
 * Extends BJYVideoPlayerImpl with a mixed mode that plays one segment of a longer timeline. The
 * mode is on when the current VideoItem has a non-zero mixedEndTime. Public positions are then
 * seconds on the full timeline, while the underlying player works in milliseconds from the start
 * of the segment. getCurrentPosition, getDuration, getBufferPercentage, seek and play convert
 * between the two by adding or subtracting mixedStartTime. A seek outside the segment is not
 * applied to the player but is passed to OnSeekSwitchVideoListener callbacks, and in mixed mode
 * isPlaying reports the mixedPlaying flag.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;

import java.util.concurrent.CopyOnWriteArrayList;

public class BJYVideoPlayerMixedImpl extends BJYVideoPlayerImpl {

    /**
     * Receives seek targets that fall outside the mixed segment. CopyOnWriteArrayList lets seek
     * iterate over it while listeners are being added, and releaseInternal empties it.
     */
    public CopyOnWriteArrayList<OnSeekSwitchVideoListener> seekSwitchListeners;

    /**
     * Value returned by isPlaying in mixed mode. play(int) sets it to true, and pause and stop
     * clear it.
     */
    public boolean mixedPlaying = false;
    /**
     * When true, play() ignores the offset saved by playbackTracker and starts from seekPosition.
     * Only disableIdPlay sets it.
     */
    public boolean idPlayDisabled = false;

    public BJYVideoPlayerMixedImpl(Context context) {
        super(context);
        seekSwitchListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void reportPlayback(boolean isResume) {
        // A report is sent only when a tracker exists and the video id is positive. In mixed mode
        // the time is keyed by the item's mixedId, the same key play() uses to read the saved
        // offset back.
        if (playbackTracker != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            if(isMixedMode()){
                playbackTracker.reportPlaybackTime(videoManager.getVideoItem().mixedId, getCurrentPosition(), getDuration(), isResume);
            }
            else {
                playbackTracker.reportPlaybackTime(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration(), isResume);
            }
        }
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
        seekSwitchListeners.add(listener);
    }

    /**
     * Outside mixed mode every position counts as in range. In mixed mode both bounds are
     * inclusive: with mixedStartTime 100 and mixedEndTime 400, positions 100 and 400 are in range
     * and 401 is not.
     */
    public final boolean isInMixedRange(int position) {
        if (!isMixedMode()) {
            return true;
        }
        VideoItem videoItem = videoManager.getVideoItem();
        if (videoItem != null && videoItem.mixedEndTime != 0 && videoItem.mixedStartTime <= position && videoItem.mixedEndTime >= position) {
            return true;
        }
        return false;
    }

    @Override
    public void releaseInternal() {
        super.releaseInternal();
        seekSwitchListeners.clear();
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        BJLog.d("changeDefinition : " + definition);
        // Choosing the definition that is already selected does nothing and returns false. For
        // online videos, a definition the manager lacks is also refused; local videos skip that
        // check.
        if (definition == videoManager.getSelectedDefinition()) {
            return false;
        }
        if (!videoManager.hasDefinition(definition) && videoManager.isOnlineVideo()) {
            return false;
        }
        videoManager.changeSelectedDefinition(definition);
        playbackController.onDefinitionChanged(definition.getType(), videoManager.getPlayItem() == null ? 0 : videoManager.getPlayItem().size);
        // The position is read before resetPlayer sets seekPosition to zero. Restoring it
        // afterwards lets play() resume at the same second when it does not use a tracker offset.
        int currentPosition = getCurrentPosition();
        resetPlayer();
        seekPosition = currentPosition;
        reloadSource();
        play();
        return true;
    }

    @Override
    public void updateProgress() {
        super.updateProgress();
        // In mixed mode, after the base class update, listeners also get the position on the full
        // timeline and the duration of the segment.
        if (isMixedMode()) {
            for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
                listener.onPlayingTimeChange(getCurrentPosition(), getDuration());
            }
        }
    }

    @Override
    public void notifyPlayingTime() {
        int current;
        int duration;
        // In mixed mode the segment end time is sent as the current position. Otherwise both
        // values are the player's full duration in whole seconds.
        if(isMixedMode()){
            current = (int) videoManager.getVideoItem().mixedEndTime;
            duration = getDuration();
        }
        else{
            current = (int)(player.getDuration()/1000);
            duration = (int)(player.getDuration()/1000);
        }
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange(current, duration);
        }
    }

    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }
        if (isMixedMode()) {
            long total = videoManager.getVideoItem().mixedDuration;
            // The buffered percentage times the duration in ms, divided by 100000 (100 for the
            // percent, 1000 for ms to s), gives the buffered seconds inside the segment, which are
            // then shifted onto the timeline. Example: 50% of 200000 ms is 100 s; with
            // mixedStartTime 300 that is 400, and against a mixedDuration of 800 the method
            // returns 50.
            long buffered = (player.getBufferedPercentage() * player.getDuration() / 100000) + videoManager.getVideoItem().mixedStartTime;
            // A zero mixedDuration returns 0 instead of dividing by zero in float.
            if(total == 0){
                return 0;
            }
            return (int) (buffered * 100.f / total);
        } else {
            return player.getBufferedPercentage();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        if (isMixedMode()) {
            // Milliseconds are cut to whole seconds and then shifted: 12500 ms with mixedStartTime
            // 300 gives 312.
            return (int) ((player.getCurrentPosition() / 1000) + videoManager.getVideoItem().mixedStartTime);
        } else {
            return (int) (player.getCurrentPosition() / 1000);
        }
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        if (isMixedMode()) {
            // The segment length comes from the VideoItem, not from the player's own media
            // duration.
            return (int) videoManager.getVideoItem().mixedDuration;
        } else {
            return (int) (player.getDuration() / 1000);
        }
    }

    @Override
    public boolean getSupportLooping() {
        return looping;
    }

    @Override
    public void applyPlaybackSettings() {
        // Looping is switched off on the player here and in supportLooping; the requested value is
        // kept only in the looping field.
        player.setLooping(false);
        player.setSpeed(playSpeed);
    }

    @Override
    public void resetPlayer() {
        // The seek bookkeeping is cleared even when no player exists; resetRequired is set only
        // after a real player.reset.
        selectedIndex = -1;
        seekPosition = 0;
        seekFromPosition = 0;
        if (player == null) {
            return;
        }
        player.reset();

        resetRequired = true;
    }

    @Override
    public boolean isPlaying() {
        if (isMixedMode()) {
            return mixedPlaying;
        } else {
            return super.isPlaying();
        }
    }

    public void disableIdPlay() {
        idPlayDisabled = true;
    }

    public final boolean isMixedMode() {
        VideoItem videoItem = videoManager.getVideoItem();
        return videoItem != null && videoItem.mixedEndTime != 0;
    }

    @Override
    public void pause() {
        super.pause();
        mixedPlaying = false;
    }

    @Override
    public void play() {
        // With a tracker and video info, and id play still enabled, playback resumes from the
        // saved offset, keyed by mixedId in mixed mode. In every other case it starts at
        // seekPosition.
        if(playbackTracker!=null && getVideoInfo()!=null && !idPlayDisabled){
            long videoId = isMixedMode()?videoManager.getVideoItem().mixedId:getVideoInfo().getVideoId();
            play(playbackTracker.getSavedOffset(videoId));
        }
        else {
            play(seekPosition);
        }
    }

    @Override
    public void seek(int position) {
        if (isInMixedRange(position)) {
            // For an in-range target the position is made relative to the segment: 350 with
            // mixedStartTime 300 is sent to the player as 50000 ms.
            int realPosition = position;
            if (isMixedMode()) {
                realPosition -= videoManager.getVideoItem().mixedStartTime;
            }
            // A player that is idle or only initialized is started at the target offset instead of
            // being sought.
            if (getPlayerStatus() == PlayerStatus.STATE_IDLE || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                seekPosition = position;
                player.start(realPosition*1000);
            } else {
                // The starting point of the seek is recorded; a later out-of-range seek passes
                // this value to the switch listeners.
                seekFromPosition = getCurrentPosition();
                playbackController.prepareSeek();
                player.seekTo(realPosition * 1000);
                if(isMixedMode()){
                    seekPosition = position;
                }
            }
        } else {
            // The player is not touched. Each switch listener gets the last recorded starting
            // point and the requested target.
            seekPosition = position;
            for (OnSeekSwitchVideoListener listener : seekSwitchListeners) {
                listener.seekSwitchVideo(seekFromPosition, position);
            }
        }

    }

    @Override
    public void stop() {
        super.stop();
        mixedPlaying = false;
    }

    @Override
    public void supportLooping(boolean looping) {
        BJLog.d("set support looping : " + looping);
        // The player never loops itself; the flag is only stored for getSupportLooping.
        player.setLooping(false);
        this.looping = looping;
    }

    @Override
    public void play(int position) {
        BJLog.d("play offset : " + position);
        VideoItem item = videoManager.getVideoItem();
        // Without a VideoItem nothing has been set up, so the call is only logged.
        if (item == null) {
            BJLog.e("videoItem == null. 视频未初始化");
            return;
        }

        mixedPlaying = true;
        reportPlayback(true);
        seekPosition = position;
        int realPosition = position;
        if (isMixedMode()) {
            realPosition -= videoManager.getVideoItem().mixedStartTime;
        }
        // In the prepared state, playback starts at the offset and a positive target is also
        // sought. In the started state, a seek alone moves playback. In other states, an in-range
        // target is started directly; otherwise the player starts and a positive target then goes
        // through seek, which hands it to the switch listeners.
        switch (getPlayerStatus()) {
            case STATE_PREPARED:
                BJLog.d("STATE_PREPARED start : " + position);
                player.start(realPosition * 1000);
                if (position > 0) {
                    seek(position);
                }
                break;
            case STATE_STARTED:
                BJLog.d("STATE_STARTED start : " + position);
                seek(position);
                break;
            default:
                BJLog.d("default start : " + position);
                if (isInMixedRange(position)) {
                    player.start(realPosition * 1000);
                    break;
                }
                player.start(realPosition * 1000);
                if (position > 0) {
                    seek(position);
                }
                break;
        }
        updatePlayState(true);
    }
}
