// Stand-in for the media servers behind the RTC engines (TRTC, BRTC): the rooms of the stand-in engines in this JVM.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One engine in a room, as the other engines in the same room of this JVM see it: when it
 * enters, leaves or starts or stops sending video or audio, the others are told, on the main
 * thread, as a real engine hears of remote users. Nothing is captured, sent or drawn: a remote
 * view "renders" by reporting its first frame once the remote user sends video.
 */
public abstract class RtcRoomEngine {
    private static final Map<String, List<RtcRoomEngine>> rooms = new HashMap<>();

    protected String userId;
    protected String roomId;
    protected boolean previewing;
    protected boolean localAudio;
    protected boolean videoMuted;
    protected boolean audioMuted;
    private boolean inRoom;
    // what the others were last told about this engine
    private boolean toldVisible;
    private boolean toldVideo;
    private boolean toldAudio;
    private final Set<String> remoteVideo = new HashSet<>();
    private final Set<String> rendering = new HashSet<>();

    /** Whether the others see this engine in the room at all. */
    protected boolean isVisible() {
        return true;
    }

    protected boolean isSendingVideo() {
        return previewing && !videoMuted;
    }

    protected boolean isSendingAudio() {
        return localAudio && !audioMuted;
    }

    protected abstract void onEntered();

    protected abstract void onExited();

    protected abstract void onRemoteEnter(String uid);

    protected abstract void onRemoteLeave(String uid);

    protected abstract void onRemoteVideo(String uid, boolean available);

    protected abstract void onRemoteAudio(String uid, boolean available);

    /** The first frame of a remote user's video, or of the own preview (local true). */
    protected abstract void onFirstFrame(String uid, boolean local);

    protected void enter(String roomId, String userId) {
        exit();
        this.roomId = roomId;
        this.userId = userId;
        post(this::onEntered);
        synchronized (rooms) {
            List<RtcRoomEngine> members = rooms.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                rooms.put(roomId, members);
            }
            for (RtcRoomEngine other : members) {
                if (other.toldVisible) {
                    String uid = other.userId;
                    boolean video = other.toldVideo;
                    boolean audio = other.toldAudio;
                    deliver(this, roomId, () -> {
                        onRemoteEnter(uid);
                        if (video) {
                            remoteChanged(uid, true, true);
                        }
                        if (audio) {
                            remoteChanged(uid, true, false);
                        }
                    });
                }
            }
            members.add(this);
            inRoom = true;
        }
        update();
    }

    protected void exit() {
        if (roomId == null) {
            return;
        }
        synchronized (rooms) {
            inRoom = false;
            update();
            List<RtcRoomEngine> members = rooms.get(roomId);
            members.remove(this);
            if (members.isEmpty()) {
                rooms.remove(roomId);
            }
        }
        roomId = null;
        remoteVideo.clear();
        rendering.clear();
        post(this::onExited);
    }

    /** Tells the others what changed since they were last told; call after every change. */
    protected void update() {
        if (roomId == null) {
            return;
        }
        synchronized (rooms) {
            boolean visible = inRoom && isVisible();
            boolean video = visible && isSendingVideo();
            boolean audio = visible && isSendingAudio();
            boolean enters = visible && !toldVisible;
            boolean leaves = !visible && toldVisible;
            boolean videoChanged = video != toldVideo;
            boolean audioChanged = audio != toldAudio;
            toldVisible = visible;
            toldVideo = video;
            toldAudio = audio;
            String uid = userId;
            for (RtcRoomEngine other : rooms.get(roomId)) {
                if (other == this) {
                    continue;
                }
                deliver(other, roomId, () -> {
                    if (enters) {
                        other.onRemoteEnter(uid);
                    }
                    if (videoChanged) {
                        other.remoteChanged(uid, video, true);
                    }
                    if (audioChanged) {
                        other.remoteChanged(uid, audio, false);
                    }
                    if (leaves) {
                        other.onRemoteLeave(uid);
                    }
                });
            }
        }
    }

    protected void startRendering(String uid) {
        rendering.add(uid);
        if (roomId != null && remoteVideo.contains(uid)) {
            deliver(this, roomId, () -> onFirstFrame(uid, false));
        }
    }

    protected void stopRendering(String uid) {
        rendering.remove(uid);
    }

    /** Starts the own preview, which shows its first frame at once. */
    protected void startPreview() {
        previewing = true;
        post(() -> onFirstFrame(userId, true));
        update();
    }

    private void remoteChanged(String uid, boolean available, boolean video) {
        if (!video) {
            onRemoteAudio(uid, available);
            return;
        }
        if (available) {
            remoteVideo.add(uid);
        } else {
            remoteVideo.remove(uid);
        }
        onRemoteVideo(uid, available);
        if (available && rendering.contains(uid)) {
            onFirstFrame(uid, false);
        }
    }

    /** Runs on the main thread unless the engine has left that room by then. */
    private static void deliver(RtcRoomEngine to, String room, Runnable runnable) {
        post(() -> {
            if (room.equals(to.roomId) && to.inRoom) {
                runnable.run();
            }
        });
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
