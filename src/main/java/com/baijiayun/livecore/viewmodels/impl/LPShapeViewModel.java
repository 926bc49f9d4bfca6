/*
 * Connects a whiteboard's shapes to the live room. The constructor subscribes to the room server's
 * add, delete, full-page, update, append, laser and repaint streams and fans each event out, on
 * the Android main thread, to every registered receiver. Outgoing calls stamp and forward local
 * edits to the room server, with local laser moves routed through a KVO subject and throttled. A
 * separate laser listener, when set, takes over remote laser pointers; otherwise a three-second
 * timer removes them. All subscriptions, the timer and the repaint subject are released in
 * destroy, after which the receivers are cleared.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPReqBdsRepaintModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    /**
     * Relays the isSuccess flag of each repaint reply; exposed through
     * getPublishSubjectOfBdsRepaint and completed in destroy.
     */
    private PublishSubject<Boolean> publishSubjectOfBdsRepaint;
    private Disposable wbShapeLaserSubscription;
    private Disposable wbShapeAllSubscription;
    private Disposable wbShapeAppendSubscription;
    private Disposable wbShapeUpdateSubscription;
    private Disposable wbShapeAddAndDelSubscription;

    private ShapeVM.LPShapeReceiverListener laserShapeListener;
    /**
     * Holds the latest local laser shape; start sends its throttled change stream to the room
     * server.
     */
    private final LPKVOSubject<LPResRoomShapeSingleModel> laserShapeKVOSubject = new LPKVOSubject<>();
    /**
     * Pending three-second removal of a remote laser shape; replaced on every laser event while no
     * laser listener is set.
     */
    private Disposable laserTimer;
    private Disposable disposableOfLaserShape;
    private Disposable wbBdsRepaintSubscription;
    /**
     * Milliseconds. throttleLast keeps only the last laser event in each 50 ms window, for
     * incoming and outgoing lasers alike, so each stream passes at most about 20 events per
     * second.
     */
    private static final int INTERVAL_PAINTER_LASER_BROADCAST = 50;

    /**
     * Called in registration order by the main-thread subscribers created in start.
     */
    private List<ShapeVM.LPShapeReceiverListener> shapeReceivers;

    public LPShapeViewModel(LPSDKContext context, ShapeVM.LPShapeReceiverListener lpReceiver) {
        super(context);
        // The list and the subject must exist before start(), because the subscriptions it creates
        // read shapeReceivers and push into publishSubjectOfBdsRepaint as soon as events arrive. A
        // null initial receiver is simply not added.
        shapeReceivers = new ArrayList<>();
        if (lpReceiver != null) {
            shapeReceivers.add(lpReceiver);
        }
        publishSubjectOfBdsRepaint = PublishSubject.create();
        start();
    }

    private void addShapeUser(LPShapeModel lpShapeModel) {
        if (lpShapeModel == null) {
            return;
        }
        // Stamps the local user's name onto an outgoing shape; callers pass
        // shapeSingleModel.shape, which is skipped when null.
        lpShapeModel.userName = getLPSDKContext().getCurrentUser().name;
    }

    private void start() {
        Flowable<LPResRoomModel> shapeDelObservable = getLPSDKContext().getRoomServer()
                .getObservableOfShapeDel().map(shapeDelModel -> (LPResRoomModel) shapeDelModel);

        // Adds and deletes are merged into one subscription, so receivers get them in arrival
        // order on the main thread. Both are upcast to LPResRoomModel, and the message type
        // decides which subclass to cast back to; a type matching neither pair is ignored.
        wbShapeAddAndDelSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAdd()
                .map(shapeSingleModel -> (LPResRoomModel) shapeSingleModel)
                .mergeWith(shapeDelObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomModel -> {
                    if ("shape_add".equals(resRoomModel.getMessageType())
                            || "s_shape_add".equals(resRoomModel.getMessageType())) {
                        LPResRoomShapeSingleModel singleModel = (LPResRoomShapeSingleModel) resRoomModel;
                        for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                            receiver.updateShapeInfo(singleModel);
                        }
                    } else if ("shape_del".equals(resRoomModel.getMessageType())
                            || "s_shape_del".equals(resRoomModel.getMessageType())) {
                        LPResRoomShapeDelModel delModel = (LPResRoomShapeDelModel) resRoomModel;
                        // deleteAllShape is called instead of deleteShape when shapeId is null or
                        // empty, matching eraseAllShape, which sends a blank shapeId.
                        if (TextUtils.isEmpty(delModel.shapeId)) {
                            // 清屏
                            for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                                receiver.deleteAllShape(delModel);
                            }
                        } else {
                            for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                                receiver.deleteShape(delModel);
                            }
                        }
                    }
                });

        wbShapeAllSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomModel -> {
                    for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                        receiver.drawAllShape(resRoomModel);
                    }
                });

        // Example: another user's update always passes. The local user's update of one Text shape
        // passes, while one with two shapes, or with a single Doodle, is dropped before reaching
        // receivers.
        wbShapeUpdateSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeUpdate()
                .filter(shapeModels -> {
                    // own updates pass only when they carry a single text shape
                    boolean isFilter = !((LPResRoomModel) shapeModels).userId.equals(getLPSDKContext().getCurrentUser().getUserId())
                            || (shapeModels.shapeList != null
                            && shapeModels.shapeList.size() == 1
                            && shapeModels.shapeList.get(0).getShapeType() == LPConstants.ShapeType.Text);
                    return isFilter;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeModels -> {
                    // A null or empty shape list that got past the filter is still not delivered.
                    if (shapeModels.shapeList != null && shapeModels.shapeList.size() > 0) {
                        for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                            receiver.updateShape(shapeModels);
                        }
                    }
                });

        // The local user's own laser echo is skipped after throttling.
        wbShapeLaserSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeLaser()
                .throttleLast(INTERVAL_PAINTER_LASER_BROADCAST, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomShapeSingleModel -> {
                    boolean isMe = getLPSDKContext().getCurrentUser().getUserId().equals(((LPResRoomModel) resRoomShapeSingleModel).userId);
                    if (isMe) return;
                    // Every remote laser is given the fixed id "laser", which is also the id the
                    // delayed delete below targets. Doodle and MarkerDoodle are shown as the Mouse
                    // type.
                    resRoomShapeSingleModel.shape.id = "laser";
                    resRoomShapeSingleModel.shape.number = "laser_shape";
                    if (resRoomShapeSingleModel.shape.getShapeType() == LPConstants.ShapeType.Doodle
                            || resRoomShapeSingleModel.shape.getShapeType() == LPConstants.ShapeType.MarkerDoodle)
                        resRoomShapeSingleModel.shape.setShapeType(LPConstants.ShapeType.Mouse);
                    // With a dedicated laser listener, only it gets the shape, and no removal
                    // timer is armed.
                    if (laserShapeListener != null) {
                        laserShapeListener.updateShapeInfo(resRoomShapeSingleModel);
                    } else {
                        // Each laser event cancels the previous timer and starts a new one, so the
                        // pointer stays while it keeps moving; e.g. events at 0 s and 2 s remove
                        // it at 5 s. docId and page are copied into locals so the delete targets
                        // the page of the event that armed the timer.
                        LPRxUtils.dispose(laserTimer);
                        String docId = resRoomShapeSingleModel.docId;
                        int page = resRoomShapeSingleModel.page;
                        laserTimer = Observable.timer(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    LPResRoomShapeDelModel delModel = new LPResRoomShapeDelModel();
                                    delModel.docId = docId;
                                    delModel.page = page;
                                    delModel.shapeId = "laser";
                                    for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                                        receiver.deleteShape(delModel);
                                    }
                                });
                        // Receivers get the laser as a one-shape update rather than as an add.
                        LPResRoomShapeMultipleModel multipleModel = new LPResRoomShapeMultipleModel();
                        multipleModel.docId = resRoomShapeSingleModel.docId;
                        multipleModel.page = resRoomShapeSingleModel.page;
                        multipleModel.shapeList = new ArrayList<>();
                        multipleModel.shapeList.add(resRoomShapeSingleModel.shape);
                        for (ShapeVM.LPShapeReceiverListener receiver : shapeReceivers) {
                            receiver.updateShape(multipleModel);
                        }
                    }
                });

        wbShapeAppendSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAppend()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    for (LPShapeReceiverListener receiver : shapeReceivers) {
                        receiver.appendShape(model);
                    }
                });

        // Outgoing path for the requestShapeLaserUpdate overload without a replay flag: only the
        // last shape set within each 50 ms window is sent, from the main thread.
        disposableOfLaserShape = laserShapeKVOSubject.newObservableOfParameterChanged()
                .throttleLast(INTERVAL_PAINTER_LASER_BROADCAST, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        model -> getLPSDKContext().getRoomServer().requestShapeLaserUpdate(model));

        // Only the success flag is kept from each repaint reply.
        wbBdsRepaintSubscription = getLPSDKContext().getRoomServer().getObservableOfBdsRepaint()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resBdsRepaintModel -> publishSubjectOfBdsRepaint.onNext(resBdsRepaintModel.isSuccess));
    }

    public void setLaserShapeListener(ShapeVM.LPShapeReceiverListener laserShapeListener) {
        // The listener is taken out of the general receiver list, so it gets laser shapes but not
        // the other shape events. Setting null brings back the timer-based path in the laser
        // subscriber.
        this.laserShapeListener = laserShapeListener;
        removeShapeReceiver(laserShapeListener);
    }

    @Override
    public void requestPageAllShape(String lpDocModel, int pageIndex) {
        getLPSDKContext().getRoomServer().requestShapeAll(lpDocModel, pageIndex);
    }

    @Override
    public void requestPageAllShape(String lpDocModel, int pageIndex, String number, boolean isMagtypeVideo) {
        getLPSDKContext().getRoomServer().requestShapeAll(lpDocModel, pageIndex, number, isMagtypeVideo);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeSingleModel) {
        // Goes through the throttled KVO path rather than straight to the room server; the replay
        // overload below sends immediately, without throttling.
        laserShapeKVOSubject.setParameter(shapeSingleModel);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay) {
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shapeSingleModel, isFromReplay);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shapeSingleModel, int type) {
        // Stamped with the current user's name before sending, as in both requestShapeAppend
        // overloads; updates and erases are sent without stamping.
        addShapeUser(shapeSingleModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeSingleModel, type);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shapeSingleModel, int type, boolean isFromReplay) {
        addShapeUser(shapeSingleModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeSingleModel, type, isFromReplay);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel shapeMultipleModel) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeMultipleModel);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel shapeMultipleModel, boolean isFromReplay) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeMultipleModel, isFromReplay);

    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel shapeSingleModel) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeSingleModel);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeSingleModel, isFromReplay);
    }

    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel shapeSingleModel) {
        addShapeUser(shapeSingleModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeSingleModel);
    }
    
    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel shapeSingleModel, boolean isFromReplay) {
        addShapeUser(shapeSingleModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeSingleModel,isFromReplay);
    }

    @Override
    public void eraseShape(LPResRoomShapeDelModel shapeDel) {
        // This overload sends isFromReplay as false.
        getLPSDKContext().getRoomServer().requestShapeDel(shapeDel, false);
    }

    @Override
    public void eraseShape(LPResRoomShapeDelModel shapeDel, boolean isFromReplay) {
        getLPSDKContext().getRoomServer().requestShapeDel(shapeDel, isFromReplay);
    }

    @Override
    public void eraseAllShape(LPResRoomShapeDelModel shapeDel) {
        // Blanking shapeId turns the delete into a clear-all, matching the empty-id branch in the
        // add/delete subscriber; the caller's model is changed in place.
        shapeDel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(shapeDel, false);
    }

    @Override
    public void eraseAllShape(LPResRoomShapeDelModel shapeDel, boolean isFromReplay) {
        shapeDel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(shapeDel, isFromReplay);
    }

    @Override
    public void bdsRepaintShape(String docId, int pageSeq, float bdsRatio) {
        // A clear-all delete for docId "0", page 0 is sent first, then the repaint request with
        // the given document, page and ratio. The outcome arrives later through
        // getPublishSubjectOfBdsRepaint.
        LPResRoomShapeDelModel emptyShapeDel = new LPResRoomShapeDelModel();
        emptyShapeDel.docId = "0";
        emptyShapeDel.shapeId = "";
        emptyShapeDel.page = 0;
        getLPSDKContext().getRoomServer().requestShapeDel(emptyShapeDel, false);
        LPReqBdsRepaintModel lpReqBdsRepaintModel = new LPReqBdsRepaintModel(
                docId, pageSeq, bdsRatio, getLPSDKContext().getCurrentUser());
        getLPSDKContext().getRoomServer().requestBdsRepaint(lpReqBdsRepaintModel);
    }

    /**
     * A PublishSubject passes on only results emitted after subscription, so subscribe before
     * calling bdsRepaintShape; it completes in destroy.
     */
    public PublishSubject<Boolean> getPublishSubjectOfBdsRepaint() {
        return publishSubjectOfBdsRepaint;
    }

    @Override
    public void destroy() {
        // Disposes every subscription, including a pending laser removal timer, so no shape event
        // or delayed delete is dispatched afterwards; receivers and the laser listener are then
        // dropped.
        super.destroy();
        LPRxUtils.dispose(wbShapeAllSubscription);
        LPRxUtils.dispose(wbShapeUpdateSubscription);
        LPRxUtils.dispose(wbShapeAppendSubscription);
        LPRxUtils.dispose(wbShapeLaserSubscription);
        LPRxUtils.dispose(wbShapeAddAndDelSubscription);
        LPRxUtils.dispose(laserTimer);
        LPRxUtils.dispose(disposableOfLaserShape);
        LPRxUtils.dispose(wbBdsRepaintSubscription);
        publishSubjectOfBdsRepaint.onComplete();

        if (shapeReceivers != null) {
            shapeReceivers.clear();
        }
        laserShapeListener = null;
    }

    public void addShapeReceiver(LPShapeReceiverListener shapeReceiver) {
        // Null receivers are refused, so the dispatch loops can call every entry without a null
        // check.
        if (shapeReceivers != null && shapeReceiver != null)
            shapeReceivers.add(shapeReceiver);
    }

    public void removeShapeReceiver(LPShapeReceiverListener shapeReceiver) {
        if (shapeReceivers != null)
            shapeReceivers.remove(shapeReceiver);
    }
}
