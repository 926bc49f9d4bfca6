package com.baijiayun.videoplayer.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.baijiayun.playback.util.LPRxUtils
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.bean.TripartiteScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class VideoPlayTripleViewModel: ViewModel() {
    private var subscriptionOfVideoInfo: Disposable? = null

    val tripartiteScreenLiveData = MutableLiveData<TripartiteScreen>()
    val playingTimeLiveData = MutableLiveData<Int>()

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops video-info callbacks from writing to LiveData after the ViewModel
        // is gone.
        LPRxUtils.dispose(subscriptionOfVideoInfo)
    }

    private var bjyVideoPlayer: IBJYVideoPlayer? = null

    // The start of the playing part on a mixed class's timeline (0 for a single class): the
    // outline's times are within the part, the player's on the whole timeline.
    private var startTime = 0

    /**
     * Does nothing until subscribe() has stored a player.
     */
    fun seek(position:Int){
        bjyVideoPlayer?.seek(position + startTime)
    }

    fun subscribe(bjyVideoPlayer: IBJYVideoPlayer){
        this.bjyVideoPlayer = bjyVideoPlayer
        subscriptionOfVideoInfo = bjyVideoPlayer.loadVideoInfoObservable
        .map {
            // Order the text entries by their time
            it.tripartiteScreen?.txt?.content?.apply {
                if (isNotEmpty()){
                    // Sorts the list in place, ascending by time, so the item passed on carries
                    // the ordered entries.
                    sortWith { o1, o2 -> o1.time.minus(o2.time) }
                }
            }
            it
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { videoInfoItem ->
            startTime = videoInfoItem.mixedStartTime.toInt()
            tripartiteScreenLiveData.setValue(videoInfoItem.tripartiteScreen)
        }
        // A mixed class's tick comes twice, in the part's time and then in the timeline's, whose
        // duration is the player's: only the latter reaches the pane, as the time within the part.
        bjyVideoPlayer.addOnPlayingTimeChangeListener { time, duration ->
            if (duration == bjyVideoPlayer.duration) playingTimeLiveData.setValue(time - startTime)
        }
        bjyVideoPlayer.addOnSeekCompleteListener { code, time -> playingTimeLiveData.setValue(time - startTime) }
    }

}
