/*
 * Keeps live-room selling and gifting state for one room: product lists paged from the web server,
 * shelf state pushed as a room broadcast, likes and gifts from room-server messages, and reward
 * settings and counts. start() builds the subjects, loads the first product page and subscribes to
 * every stream, and the constructor calls it. Shelf broadcasts and product pages share productMap,
 * shelfIds and pendingShelfIds, so either may arrive first and the other fills in the on-shelf
 * flags. Teacher or assistant users see every product and the server total, while other users see
 * only on-shelf products and a count of them.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel;
import com.baijiayun.livecore.models.livereward.LPRewardConfigResponse;
import com.baijiayun.livecore.models.livereward.LPRewardDataModel;
import com.baijiayun.livecore.models.livereward.LPRewardMessageModel;
import com.baijiayun.livecore.models.livereward.LPRewardModel;
import com.baijiayun.livecore.models.livereward.LPRewardResultModel;
import com.baijiayun.livecore.models.request.LPReqStartRechargeModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftBroadcastModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveLikeModel;
import com.baijiayun.livecore.models.roomresponse.LPResSellProductModel;
import com.baijiayun.livecore.models.roomresponse.LPResShelfUpdateModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.network.model.LPShortResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import com.uber.autodispose.AutoDispose;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LPLiveShowViewModel extends LPBaseViewModel implements LiveShowVM {

    public static final String TAG = "LPLiveShowViewModel";

    public static final String MESSAGE_TYPE_KEY = "message_type";

    public static final String LIVE_LIKE_TYPE = "live_like";
    public static final String LIVE_GIFT_RES_TYPE = "live_gift_res";
    public static final String LIVE_GIFT_BROADCAST_TYPE = "live_gift_broadcast";
    public static final String LIVE_LIKE_COUNT_REQ = "live_like_count_req";
    public static final String LIVE_LIKE_REQ = "live_like_req";
    public static final String LIVE_GIFT_REQ = "live_gift_req";
    public static final String LIVE_GIFT_TEACHER_REQ = "live_gift_teacher_req";
    public static final String LIVE_GIFT_TEACHER_MSG_TYPE = "live_gift_teacher_msg";

    // 讲师端自定义图片打赏回调
    public static final String CUSTOM_IMAGE_TYPE = "custom_image";

    public static final String PRODUCT_SHELF_CHANGE = "bjy_product_shelf_change";
    /**
     * Page size sent with every paged product request. Search asks for up to 9999 items from index
     * 0 instead.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Last total like count from a live_like message. It starts at 0 until the first message
     * arrives.
     */
    public final LPKVOSubject<Integer> liveLikeCount;

    /**
     * Gifts keyed by gift id. It is filled from the teacher gift message and from accepted
     * live_gift_res replies.
     */
    public final LPKVOSubject<Map<Integer, LPLiveGiftModel>> giftMap;


    /**
     * Next page to request. handleSellProducts raises it after each page it accepts, and
     * refreshProductList, handleSellUpdate and the empty-page restart set it back to 0.
     */
    public int pageIndex;
    /**
     * True while fewer products are loaded than the server total; requestNextPage does nothing
     * while it is false.
     */
    public boolean hasMore;
    /**
     * Handle of the latest page request, which requestNextPage checks so it does not start a
     * second page request alongside it.
     */
    private Disposable productListRequest;
    /**
     * Ids of on-shelf products taken from the latest shelf broadcast. It stays null until one
     * arrives, and the sale-state, explain and visibility requests reuse it.
     */
    public String[] shelfIds;

    public BehaviorSubject<Boolean> productVisibleSubject;
    public PublishSubject<LPLiveRewardConfigModel> specialEffectsSubject;
    /**
     * Reward gift count. It starts at 0, is set from today's reward total and rises by one for
     * each custom-image reward.
     */
    public BehaviorSubject<Integer> giftCountSubject;

    /**
     * Products keyed by id, in a LinkedHashMap so list order follows the order pages and items
     * arrived.
     */
    public final LPKVOSubject<Map<String, LPLiveProductModel>> productMap;
    /**
     * Teachers get the server total here; other users get the number of shelfIds found in
     * productMap.
     */
    public final LPKVOSubject<Integer> productCount;
    /**
     * Product now being explained. An empty LPLiveProductModel means none, so the value is never
     * null.
     */
    public final LPKVOSubject<LPLiveProductModel> explainProduct;
    public LPResShelfUpdateModel shelfUpdate; // 上架变化更新
    public PublishSubject<List<LPLiveGiftModel>> giftSendSubject;

    public BehaviorSubject<LPRewardConfigResponse> rewardConfigSubject;

    public Observable<LPResLiveLikeModel> liveLikeObservable;
    public Observable<LPResLiveGiftModel> liveGiftObservable;
    public Observable<LPResLiveGiftAllModel> liveGiftAllObservable;
    public Observable<LPResLiveGiftBroadcastModel> giftBroadcastObservable;

    /**
     * Ids named on-shelf by a broadcast whose products are not loaded yet. handleSellProducts
     * marks each one on-shelf once its page arrives and then drops it.
     */
    public final List<String> pendingShelfIds;

    /**
     * Every field start() or its handlers read is created before start() runs, since the first
     * page request and the subscriptions begin inside the constructor.
     */
    public LPLiveShowViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
        liveLikeCount = new LPKVOSubject<>(0);
        giftMap = new LPKVOSubject<>(new HashMap<Integer, LPLiveGiftModel>());
        productMap = new LPKVOSubject<>(new LinkedHashMap<String, LPLiveProductModel>());
        productCount = new LPKVOSubject<>(0);
        explainProduct = new LPKVOSubject<>(new LPLiveProductModel());
        pendingShelfIds = new ArrayList<>();
        start();
    }

    @Override
    public void start() {
        // The subjects are created anew on each start() call, so anyone holding an older subject
        // stops getting values after a restart.
        giftSendSubject = PublishSubject.create();
        specialEffectsSubject = PublishSubject.create();
        productVisibleSubject = BehaviorSubject.create();
        rewardConfigSubject = BehaviorSubject.create();
        // Starting at 0 lets getGiftAll2 and handleCustomImage read a number before the server
        // count has loaded.
        giftCountSubject = BehaviorSubject.createDefault(0);

        // 加载第一页商品
        pageIndex = 0;
        loadProductList();

        // 礼物
        getObservableOfLiveGift()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleLiveGift);

        // 普通礼物（广播）
        getObservableOfGiftBroadcast()
                .filter(responseModel -> responseModel.getGiftList() != null)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleGiftBroadcast);

        // 点赞（类似礼物广播）
        getObservableOfLiveLike()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleLiveLike);

        // 老师打赏礼物
        getObservableOfLiveGiftAll()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleGiftAll);

        // 请求老师收到的礼物
        requestTeacherGiftMessage();

        //SellUpdate（产品上下架）
        getLPSDKContext().getGlobalVM()
                .getPublishSubjectForBroadcastCacheRev()
                .mergeWith(getLPSDKContext().getGlobalVM().getPublishSubjectForBroadcastRev())
                .filter(model -> PRODUCT_SHELF_CHANGE.equals(model.key))
                .filter(model -> {
                    // The broadcast value comes either as a JSON string or as a JSON object, so
                    // each form gets its own emptiness check and parser.
                    if (model.value instanceof JsonPrimitive) {
                        return !TextUtils.isEmpty(((JsonPrimitive) model.value).getAsString());
                    } else {
                        return !TextUtils.isEmpty(LPJsonUtils.toJsonObject(model.value).toString());
                    }
                })
                .map(model -> {
                    if (model.value instanceof JsonPrimitive) {
                        return (LPResShelfUpdateModel) LPJsonUtils.parseString(((JsonPrimitive) model.value).getAsString(), LPResShelfUpdateModel.class);
                    } else {
                        return (LPResShelfUpdateModel) LPJsonUtils.parseJsonObject(LPJsonUtils.toJsonObject(model.value), LPResShelfUpdateModel.class);
                    }
                })
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleShelfUpdate);
        // Asked only after the subscription above, so the cached shelf state reaches
        // handleShelfUpdate.
        getLPSDKContext().getGlobalVM().requestBroadcastCache(PRODUCT_SHELF_CHANGE);

        // 老师全量上下架后重新拉取商品
        getLPSDKContext().getGlobalVM()
                .getObservableOfSellUpdate()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleSellUpdate);

        //自定义图片打赏
        getLPSDKContext()
                .getGlobalVM()
                .getPublishSubjectForBroadcastRev()
                .filter(model -> CUSTOM_IMAGE_TYPE.equals(model.key))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleCustomImage);

        // Both loads run in parallel. Until the reward config arrives, rewardConfigSubject has no
        // value and getRewardConfig returns null.
        loadRewardConfig();
        loadRewardGiftCount();
    }

    @Override
    public void destroy() {
        // The subjects are completed so their subscribers get onComplete. Clearing pendingShelfIds
        // stops stale ids from marking products on-shelf after the view model ends.
        super.destroy();
        giftSendSubject.onComplete();
        specialEffectsSubject.onComplete();
        productVisibleSubject.onComplete();
        pendingShelfIds.clear();
        rewardConfigSubject.onComplete();
        giftCountSubject.onComplete();
    }

    private void handleLiveLike(LPResLiveLikeModel model) throws Exception {
        liveLikeCount.setParameter(model.getTotalCount());
    }

    /**
     * Merges the teacher's gift list into a copy of the current map by gift id. A listed gift
     * replaces any stored one with the same id, gifts missing from the list stay, and a null list
     * just re-publishes the same contents.
     */
    private void handleGiftAll(LPResLiveGiftAllModel model) throws Exception {
        Map<Integer, LPLiveGiftModel> giftModelMap = new HashMap<>(giftMap.getParameter());
        if (model.getGiftList() != null) {
            for (int index = 0; index < model.getGiftList().size(); index++) {
                LPLiveGiftModel tempModel = model.getGiftList().get(index);
                giftModelMap.put(tempModel.getGiftId(), tempModel);
            }
        }

        giftMap.setParameter(giftModelMap);
    }

    /**
     * The list is copied before it is read. Entries sent by the current user are skipped, and
     * nothing is emitted when no entries are left.
     */
    private void handleGiftBroadcast(LPResLiveGiftBroadcastModel model) throws Exception {
        ArrayList<LPLiveGiftModel> giftSends = new ArrayList<>();
        for (LPLiveGiftModel giftModel : new ArrayList<>(model.getGiftList())) {
            if (!getLPSDKContext().getCurrentUser().userId.equals(giftModel.getUserId())) {
                giftSends.add(giftModel);
            }
        }
        if (giftSends.size() > 0) {
            giftSendSubject.onNext(giftSends);
        }
    }

    /**
     * Only replies with result 0 count. The stored map is changed in place: a new gift id is
     * added, and a known id adds its count, for example stored 3 plus incoming 2 gives 5. The
     * reply is then emitted alone as a one-element send list.
     */
    private void handleLiveGift(LPResLiveGiftModel model) throws Exception {
        if (model.getResult() != 0) {
            LPLogger.d(TAG, "getObservableOfLiveGiftChange 礼物无效，result = " + model.getResult());
            return;
        }
        Map<Integer, LPLiveGiftModel> giftModelMap = giftMap.getParameter();
        LPLiveGiftModel giftModel = model.getGiftModel();
        if (giftModel == null) {
            LPLogger.d(TAG, "getObservableOfLiveGiftChange, giftModel == null");
            return;
        }

        LPLiveGiftModel significantGiftModel = giftModelMap.get(giftModel.getGiftId());
        if (significantGiftModel == null) {
            giftModelMap.put(giftModel.getGiftId(), giftModel);
        } else {
            significantGiftModel.setCount(significantGiftModel.getCount() + giftModel.getCount());
        }
        giftMap.setParameter(giftModelMap);

        List<LPLiveGiftModel> giftSends = new ArrayList<>();
        giftSends.add(new LPLiveGiftModel(model));
        giftSendSubject.onNext(giftSends);
    }

    /**
     * Asks the room server for the teacher's gift totals. The answer arrives as
     * live_gift_teacher_msg and goes to handleGiftAll.
     */
    public final void requestTeacherGiftMessage() {
        JsonObject message = new JsonObject();
        message.addProperty(MESSAGE_TYPE_KEY, LIVE_GIFT_TEACHER_REQ);
        getLPSDKContext().getRoomServer().sendRequest(message);
    }

    /**
     * Requests page pageIndex of PAGE_SIZE items with no keyword, and only the first reply is
     * used. pageIndex changes only in handleSellProducts.
     */
    public final void loadProductList() {
        // Storing the disposable is what lets requestNextPage tell whether a page is still
        // pending. Errors are only logged, so hasMore and pageIndex stay as they were.
        productListRequest = getLPSDKContext()
                .getWebServer()
                .getRoomGoodsList(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                        null,
                        new int[]{pageIndex, PAGE_SIZE})
                .firstElement()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleSellProducts,
                        throwable -> LPLogger.d(TAG, "loadProductList error: " + throwable.getMessage()));

    }

    @Override
    public LPLiveProductModel getExplainProduct() {
        return explainProduct.getParameter();
    }

    @Override
    public Map<Integer, LPLiveGiftModel> getGiftAll() {
        // Callers get a copy, so changing it does not touch giftMap.
        return new HashMap<>(giftMap.getParameter());
    }

    @Override
    public int getGiftAll2() {
        // Falls back to 0 when the subject holds no value.
        return giftCountSubject.getValue() == null ? 0 : giftCountSubject.getValue();
    }

    @Override
    public int getLiveLikeCount() {
        return liveLikeCount.getParameter();
    }

    @Override
    public int getLiveShowType() {
        return getLPSDKContext().getRoomInfo().enableLiveSell;
    }

    @Override
    public Observable<LPRechargeParamsModel> getObservableOfStartRecharge(String type, int amount, String payResult) {
        // Builds the recharge request from the room id and the current user's number and name,
        // with the type, amount and pay result passed through unchanged.
        LPReqStartRechargeModel req = new LPReqStartRechargeModel(
                type,
                String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().getNumber(),
                getLPSDKContext().getCurrentUser().getName(),
                amount,
                payResult);
        return getLPSDKContext().getWebServer()
                .startRecharge(req);
    }

    @Override
    public Observable<Integer> getAccountBalance(String phone) {
        return getLPSDKContext().getWebServer().getUserAccount(phone);
    }

    @Override
    public Observable<String> checkPhoneCode(String phone, String code) {
        return getLPSDKContext().getWebServer().checkPhoneCode(phone, code);
    }

    @Override
    public Observable<Boolean> getVerificationCode(String type) {
        return getLPSDKContext().getWebServer().bindPhoneNumber(String.valueOf(getLPSDKContext().getRoomInfo().roomId), type);
    }

    @Override
    public Observable<Boolean> checkLastOrderStatus(String phone, String orderNo) {
        return getLPSDKContext().getWebServer().getPayStatus(phone, orderNo);
    }

    @Override
    public Observable<Map<Integer, LPLiveGiftModel>> getObservableOfGiftChange() {
        // These observables emit only on later changes, seen through
        // newObservableOfParameterChanged. The current value must be read with the matching
        // getter.
        return giftMap.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfGiftCountChange() {
        // A BehaviorSubject, so a new subscriber gets the latest count right away.
        return giftCountSubject;
    }

    @Override
    public Observable<Integer> getObservableOfLiveLikeCountChange() {
        return liveLikeCount.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfProductCount() {
        return productCount.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<LPLiveProductModel> getObservableOfProductExplain() {
        return explainProduct.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Boolean> getObservableOfProductVisible() {
        return productVisibleSubject;
    }

    @Override
    public Observable<LPRewardConfigResponse> getObservableOfRewardConfigUpdate() {
        return rewardConfigSubject;
    }

    @Override
    public Observable<LPResSellProductModel> getObservableOfSearchResults(String savedKey) {
        // Search asks for everything matching savedKey in one call from index 0 and marks each
        // result by the current shelfIds. It does not change productMap or the paging state.
        return getLPSDKContext().getWebServer()
                .getRoomGoodsList(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                        savedKey,
                        new int[]{0, 9999})
                .map(this::markOnShelf);
    }


    @Override
    public Observable<List<LPLiveProductModel>> getObservableOfSellProducts() {
        // Each change to productMap is mapped through getVisibleProducts, so students receive only
        // on-shelf items.
        return productMap.newObservableOfParameterChanged()
                .toObservable()
                .map(this::getVisibleProducts);
    }

    @Override
    public Observable<List<LPLiveGiftModel>> getObservableOfSendGift() {
        return giftSendSubject;
    }

    @Override
    public Observable<LPLiveRewardConfigModel> getObservableOfSpecialEffectsDisplay() {
        return specialEffectsSubject;
    }

    @Override
    public int getProductCount() {
        return productCount.getParameter();
    }

    /**
     * Both lists keep productMap's insertion order and hold the stored product objects themselves,
     * not copies.
     */
    @Override
    public List<LPLiveProductModel> getProductsNotSale() {
        List<LPLiveProductModel> result = new ArrayList<>();
        for (LPLiveProductModel item : productMap.getParameter().values()) {
            if (!item.isOnShelf()) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public List<LPLiveProductModel> getProductsOnSale() {
        List<LPLiveProductModel> result = new ArrayList<>();
        for (LPLiveProductModel item : productMap.getParameter().values()) {
            if (item.isOnShelf()) {
                result.add(item);
            }
        }
        return result;
    }

    @Deprecated
    @Override
    public LPRewardConfigResponse getRewardConfig() {
        return  rewardConfigSubject.getValue();
    }

    @Override
    public List<LPLiveProductModel> getSellProductsAll() {
        return getVisibleProducts(productMap.getParameter());
    }

    @Override
    public boolean isProductVisible() {
        // False until a shelf broadcast has set visibility, and also after an explicit false.
        return productVisibleSubject.getValue() != null && productVisibleSubject.getValue();
    }

    @Override
    public void refreshProductList() {
        pageIndex = 0;
        loadProductList();
    }

    @Override
    public void requestChangeSaleState(String lotteryId, boolean isPut) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return;
        }
        Map<String, LPLiveProductModel> tempMap = new HashMap<>(productMap.getParameter());
        List<String> idList = new ArrayList<>();
        // Example: loaded A on-shelf and B off-shelf, shelfIds [A, C]. Putting B yields A, B, then
        // C from shelfIds; taking A off yields only C. The copy is a HashMap, so id order follows
        // hashing, not display order.
        for (Map.Entry<String, LPLiveProductModel> entry : tempMap.entrySet()) {
            if (isPut) {
                if (entry.getValue().isOnShelf() || lotteryId.equals(entry.getKey())) {
                    idList.add(entry.getKey());
                }
            } else {
                if (entry.getValue().isOnShelf() && !lotteryId.equals(entry.getKey())) {
                    idList.add(entry.getKey());
                }
            }
        }

        // shelfIds may name products not yet loaded. Those are kept so paging does not drop them
        // from the shelf, and only the product being taken off is left out.
        if (shelfIds != null) {
            for (String id : shelfIds) {
                if (!tempMap.containsKey(id) && !idList.contains(id) && (isPut || !lotteryId.equals(id))) {
                    idList.add(id);
                }
            }
        }

        String[] ids = new String[idList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idList.get(i);
        }
        // 保留当前的显示状态和讲解商品
        LPResShelfUpdateModel result = new LPResShelfUpdateModel(ids, isPut ? 1 : 0, lotteryId);
        // The current visibility and explained product are copied in so this broadcast does not
        // reset them.
        if (shelfUpdate != null) {
            result.enable = shelfUpdate.enable;
            result.refProductId = shelfUpdate.refProductId;
        }

        getLPSDKContext().getGlobalVM().sendBroadCast(PRODUCT_SHELF_CHANGE, result, true);
    }

    @Override
    public void requestExplainProduct(String lotteryId) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return;
        }
        // A non-empty id is broadcast only if it is among shelfIds, so only on-shelf products can
        // be explained. An empty id always goes out and clears the explanation.
        if (!TextUtils.isEmpty(lotteryId)) {
            boolean isExist = false;
            if (shelfIds != null) {
                for (String id : shelfIds) {
                    if (TextUtils.equals(id, lotteryId)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                LPResShelfUpdateModel model = new LPResShelfUpdateModel(shelfIds, lotteryId);
                if (this.shelfUpdate != null) {
                    model.enable = this.shelfUpdate.enable;
                }
                getLPSDKContext().getGlobalVM().sendBroadCast(PRODUCT_SHELF_CHANGE, model, true);
            }
        } else {
            LPResShelfUpdateModel model = new LPResShelfUpdateModel(shelfIds, lotteryId);
            if (this.shelfUpdate != null) {
                model.enable = this.shelfUpdate.enable;
            }
            getLPSDKContext().getGlobalVM().sendBroadCast(PRODUCT_SHELF_CHANGE, model, true);
        }
    }

    @Override
    public void requestLiveLikeCount() {
        JsonObject request = buildRequest(LIVE_LIKE_COUNT_REQ);
        getLPSDKContext().getRoomServer().sendRequest(request);
    }

    /**
     * No request is made once the loaded count has reached the server total, or while a page is
     * still on its way.
     */
    @Override
    public void requestNextPage() {
        // A new page is refused when every product is loaded or when the last page request is
        // still live.
        if (!hasMore || (productListRequest != null && !productListRequest.isDisposed())) {
            return;
        }
        loadProductList();
    }

    @Override
    public void requestSendGift(LPLiveGiftModel giftModel) {
        // Null gifts and gifts with a count of zero or less are dropped before anything is sent.
        if (giftModel == null || giftModel.getCount() <= 0) {
            return;
        }
        JsonObject request = buildRequest(LIVE_GIFT_REQ);
        request.add("gift", LPJsonUtils.toJsonObject(giftModel));
        getLPSDKContext().getRoomServer().sendRequest(request);
    }

    @Override
    public void requestSendLiveLike(int likeCount) {
        if (likeCount <= 0) {
            return;
        }

        JsonObject request = buildRequest(LIVE_LIKE_REQ);
        request.addProperty("like_count", likeCount);
        getLPSDKContext().getRoomServer().sendRequest(request);
    }

    @Override
    public Observable<Boolean> requestSortOnSellProducts(List<LPLiveProductModel> products) {
        JsonArray jsonArray = new JsonArray();

        // display_order starts at 1 and follows list position, so the first product sent gets 1
        // and the third gets 3.
        for (int i = 0; i < products.size(); ++i) {
            LPLiveProductModel productModel = products.get(i);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("goods_id", productModel.getId());
            jsonObject.addProperty("display_order", i + 1);
            jsonArray.add(jsonObject);
        }
        return getLPSDKContext().getWebServer().sortRoomGoods(String.valueOf(getLPSDKContext().getRoomInfo().roomId), jsonArray.toString());
    }

    @Override
    public void setProductVisible(boolean enable) {
        // With no shelf broadcast yet, a model is made from the current shelfIds, with status 0
        // and an empty product id.
        if (this.shelfUpdate == null) {
            this.shelfUpdate = new LPResShelfUpdateModel(shelfIds, 0, "");
        }
        this.shelfUpdate.enable = enable;
        // Hiding the products also clears the explained product, and handleShelfUpdate then sets
        // explainProduct back to empty.
        if (!enable) {
            this.shelfUpdate.refProductId = "";
        }

        // Sends the stored model itself, so the local shelfUpdate changes at once, before the
        // broadcast returns.
        getLPSDKContext().getGlobalVM().sendBroadCast(PRODUCT_SHELF_CHANGE, this.shelfUpdate, true);
    }

    private void handleCustomImage(LPKVModel model) throws Exception {
        // A missing custom_img counts as empty, and then nothing is counted or shown.
        // special_effects equal to 1 turns on the special effect for the image.
        JsonObject jo = LPJsonUtils.toJsonObject(model.value);
        String customImage = jo.get("custom_img") == null ? "" : jo.get("custom_img").getAsString();
        boolean isSpecialEffectsDisplay = jo.get("special_effects").getAsInt() == 1;

        if (!TextUtils.isEmpty(customImage)) {
            // Adds one to the current count: 0 before the server total loads, or the server total
            // plus earlier custom images.
            giftCountSubject.onNext(giftCountSubject.getValue() + 1);

            specialEffectsSubject.onNext(new LPLiveRewardConfigModel(customImage, isSpecialEffectsDisplay));
        }
    }

    /**
     * Each room-server stream is created on first use and cached, so every call shares one emitter
     * for its message type.
     */
    public final Observable<LPResLiveLikeModel> getObservableOfLiveLike() {
        if (liveLikeObservable == null) {
            liveLikeObservable = LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                    LPResLiveLikeModel.class,
                    LIVE_LIKE_TYPE));
        }
        return liveLikeObservable;
    }

    /**
     * 老师打赏礼物
     */
    public final Observable<LPResLiveGiftAllModel> getObservableOfLiveGiftAll() {
        if (liveGiftAllObservable == null) {
            liveGiftAllObservable = LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                    LPResLiveGiftAllModel.class,
                    LIVE_GIFT_TEACHER_MSG_TYPE));
        }
        return liveGiftAllObservable;
    }

    public final Observable<LPResLiveGiftModel> getObservableOfLiveGift() {
        if (liveGiftObservable == null) {
            liveGiftObservable = LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                    LPResLiveGiftModel.class,
                    LIVE_GIFT_RES_TYPE));
        }
        return liveGiftObservable;
    }

    public final Observable<LPResLiveGiftBroadcastModel> getObservableOfGiftBroadcast() {
        if (giftBroadcastObservable == null) {
            giftBroadcastObservable = LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                    LPResLiveGiftBroadcastModel.class,
                    LIVE_GIFT_BROADCAST_TYPE));
        }
        return giftBroadcastObservable;
    }

    /**
     * Every like and gift request carries message_type plus the current user as a JSON object.
     */
    public final JsonObject buildRequest(String type) {
        JsonObject result = new JsonObject();
        result.addProperty(MESSAGE_TYPE_KEY, type);
        result.add("user", LPJsonUtils.toJsonObject(getLPSDKContext().getCurrentUser()));
        return result;
    }

    public final List<LPLiveProductModel> getVisibleProducts(Map<String, LPLiveProductModel> productMap) {
        // Reads from a copy in the same order, so the returned list is unaffected by later changes
        // to the map.
        Map<String, LPLiveProductModel> map = new LinkedHashMap<>(productMap);
        List<LPLiveProductModel> result = new ArrayList<>();
        // 老师是在内存里全量存着的 可以看不可售和可售的
        // 学生只看可售的
        if (getLPSDKContext().isTeacherOrAssistant()) {
            result.addAll(map.values());
        } else {
            for (Map.Entry<String, LPLiveProductModel> entry : map.entrySet()) {
                LPLiveProductModel model = entry.getValue();
                if (model.isOnShelf()) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Page 0 starts a fresh map; later pages add to the current map. A product already loaded
     * keeps its on-shelf flag, because fresh page items come without the broadcast's flags.
     */
    private void handleSellProducts(LPResSellProductModel model) throws Exception {
        List<LPLiveProductModel> list = model.getProductModels();
        Map<String, LPLiveProductModel> map;
        if (pageIndex == 0) {
            // 如果是第一页 重新生成
            map = new LinkedHashMap<>();
        } else {
            // 如果不是第一页 就在上一页的数据上继续增加
            map = productMap.getParameter();
        }

        if (list != null) {
            for (LPLiveProductModel item : list) {
                if (item == null) {
                    continue;
                }
                // 将接口返回数据加到map里面
                // 保持上下架情况
                LPLiveProductModel temp = productMap.getParameter().get(item.getId());
                if (temp != null) {
                    item.setOnShelf(temp.isOnShelf());
                }

                map.put(item.getId(), item);
            }
        }

        // 之前收到上架消息但还没加载到的商品 加载到后置为上架
        List<String> needRemoveString = new ArrayList<>(pendingShelfIds);
        for (String lotteryId : needRemoveString) {
            LPLiveProductModel model1 = map.get(lotteryId);
            if (model1 != null) {
                model1.setOnShelf(true);
                pendingShelfIds.remove(lotteryId);
            }
        }

        /*
         * 总数小于服务器上的总数
         * 且当前页返回数据集为空时
         * 从第一页重新拉取
         * **/
        if (map.size() < model.getTotal() && (list == null || list.size() == 0)) {
            pageIndex = 0;
            loadProductList();
        } else {
            // 学生根据可售总数量显示商品数量
            if (!getLPSDKContext().isTeacherOrAssistant() && shelfIds != null) {
                int visibleCount = 0;
                for (String id : shelfIds) {
                    if (map.containsKey(id)) {
                        visibleCount++;
                    }
                }
                productCount.setParameter(visibleCount);
            }
            productMap.setParameter(map);

            // For teachers this replaces the count with the server total. For students only the
            // shelfIds count above applies.
            if (model.getTotal() != productCount.getParameter()) {
                // 老师用商品总数的
                if (getLPSDKContext().isTeacherOrAssistant()) {
                    productCount.setParameter(model.getTotal());
                }
            }

            // Example: page 0 brings 20 of 45, so hasMore is true and pageIndex becomes 1. After
            // page 2 brings the last 5, hasMore turns false.
            hasMore = map.size() < model.getTotal();
            pageIndex++;
        }
    }

    private LPResSellProductModel markOnShelf(LPResSellProductModel model) throws Exception {
        // 按shelfIds标记上架的商品
        List<String> onShelfIds = shelfIds == null ? new ArrayList<String>() : Arrays.asList(shelfIds);

        // A product counts as on-shelf only if shelfIds names it. With no shelfIds yet, every
        // result is marked off-shelf.
        for (LPLiveProductModel item : model.getProductModels()) {
            item.setOnShelf(onShelfIds.contains(item.getId()));
        }

        return filterSellProducts(model);
    }

    /**
     * Teachers get the server total and every item. Others get only on-shelf items, and their
     * total is counted from them, for example 3 on-shelf out of 10 gives total 3.
     */
    public final LPResSellProductModel filterSellProducts(LPResSellProductModel model) {
        LPResSellProductModel result = new LPResSellProductModel();
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // 老师的知道可售和下架的所有数量
            result.setTotal(model.getTotal());
            result.setProductModels(new ArrayList<>(model.getProductModels()));
        } else {
            // 学生只保留上架的商品
            result.setTotal(0);
            result.setProductModels(new ArrayList<>());
            for (LPLiveProductModel item : model.getProductModels()) {
                if (item.isOnShelf()) {
                    result.setTotal(result.getTotal() + 1);
                    result.getProductModels().add(item);
                }
            }
        }
        return result;
    }

    private void handleSellUpdate(Boolean aBoolean) throws Exception {
        pageIndex = 0;
        loadProductList();
    }

    /**
     * The broadcast fully replaces shelf state. Visibility is emitted first, and then every loaded
     * product is turned off and those in shelfIds turned back on.
     */
    private void handleShelfUpdate(LPResShelfUpdateModel updateModel) throws Exception {
        this.shelfUpdate = updateModel;
        if (this.productVisibleSubject != null) {
            this.productVisibleSubject.onNext(updateModel.enable);
        }

        // 拿到map
        Map<String, LPLiveProductModel> map = productMap.getParameter();

        // 将最新的shelfIds存到数据全局 保持时刻更新再count已经存下来的商品数量
        shelfIds = updateModel.getShelfIds();

        // With no shelfIds, the flags, count and explained product are left unchanged, though
        // visibility and shelfUpdate were already set.
        if (shelfIds == null) {
            return;
        }

        // 将全部商品置为不可售
        for (Map.Entry<String, LPLiveProductModel> model : map.entrySet()) {
            model.getValue().setOnShelf(false);
        }

        // 将shelfIds的商品置为可售
        pendingShelfIds.clear();
        for (String id : shelfIds) {
            LPLiveProductModel temp = map.get(id);
            if (temp == null) {
                pendingShelfIds.add(id);
            } else {
                temp.setOnShelf(true);
            }
        }

        if (!getLPSDKContext().isTeacherOrAssistant()) {
            // 学生的再可售商品中筛出自己传入的shelfIds的数量
            int count = 0;
            for (String id : shelfIds) {
                if (map.containsKey(id)) {
                    count++;
                }
            }
            productCount.setParameter(count);
        }

        // 存回去
        productMap.setParameter(map);

        // A product id starts a fetch of that product, and an empty id clears the explanation at
        // once.
        if (!TextUtils.isEmpty(updateModel.refProductId)) {
            loadExplainProduct(updateModel.refProductId);
        } else {
            explainProduct.setParameter(new LPLiveProductModel());
        }
    }

    /**
     * Only the first reply is used. Errors are not handled here, so explainProduct keeps its old
     * value when the fetch fails.
     */
    public final void loadExplainProduct(String productId) {
        getLPSDKContext()
                .getWebServer()
                .getRoomGoodInfo(getLPSDKContext().getRoomToken(),
                        getLPSDKContext().getPartnerId(),
                        String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                        productId)
                .firstElement()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleExplainProduct);
    }

    private void handleExplainProduct(LPLiveProductModel liveProductModel) throws Exception {
        if (liveProductModel == null) {
            explainProduct.setParameter(new LPLiveProductModel());
        } else {
            explainProduct.setParameter(liveProductModel);
        }
    }

    public final void loadRewardConfig() {
        getLPSDKContext()
                .getWebServer()
                .getRewardConfig(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleRewardConfig, this::handleRewardConfigError);
    }

    private void handleRewardConfig(LPShortResult configs) throws Exception {
        LPRewardConfigResponse response = new LPRewardConfigResponse();
        // data is read as a JSON array. Entries of type "1" fill the cash config and type "2" fill
        // the gift config, and other types and non-object entries are skipped, so either field can
        // stay null.
        for (JsonElement element : (JsonArray) configs.data) {
            if (element instanceof JsonObject) {
                JsonObject jo = (JsonObject) element;
                String type = jo.get("type").getAsString();
                if ("1".equals(type)) {
                    response.cashRewardModel = (LPRewardDataModel) LPJsonUtils.parseJsonObject(jo,
                            new TypeToken<LPRewardDataModel<String>>() {
                            }.getType());
                } else if ("2".equals(type)) {
                    response.giftRewardModel = (LPRewardDataModel) LPJsonUtils.parseJsonObject(jo,
                            new TypeToken<LPRewardDataModel<LPLiveRewardConfigModel>>() {
                            }.getType());
                }
            }
        }

        rewardConfigSubject.onNext(response);
    }

    private void handleRewardConfigError(Throwable throwable) throws Exception {
        // On error an empty response is still emitted, so subscribers get a value and stop
        // waiting.
        rewardConfigSubject.onNext(new LPRewardConfigResponse());
    }

    public final void loadRewardGiftCount() {
        getLPSDKContext().getWebServer().getTodayReward(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                .map(response -> response.rewardGift == null ? 0 : response.rewardGift.totalCount)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleGiftCount,
                        throwable -> LPLogger.d(TAG, "loadRewardGiftCount error: " + throwable.getMessage()));
    }

    private void handleGiftCount(Integer integer) throws Exception {
        giftCountSubject.onNext(integer);
    }

    /**
     * 发起打赏，成功后发送打赏聊天消息
     */
    @Override
    public Observable<LPRewardResultModel> startReward(LPRewardModel model) {
        // The chat message is sent in doAfterNext, so it goes out for each result only after
        // downstream has taken it, and only if the caller subscribes.
        return getLPSDKContext().getWebServer()
                .createRewardOrder(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                        getLPSDKContext().getCurrentUser().getNumber(),
                        getLPSDKContext().getCurrentUser().getName(),
                        model)
                .doAfterNext(resultModel -> handleRewardResult(model, resultModel));
    }

    /**
     * 打赏成功后发送打赏消息
     */
    private void handleRewardResult(LPRewardModel model, LPRewardResultModel resultModel) throws Exception {
        // The message is built from the request model, not from the server result, and goes out
        // through the chat view model.
        LPRewardMessageModel lpRewardMessageModel = buildRewardMessage(model);
        getLPSDKContext().getChatVM().sendMessage(lpRewardMessageModel.content, lpRewardMessageModel.dataModel);
    }

    public final LPRewardMessageModel buildRewardMessage(LPRewardModel model) {
        String tip = "";
        LPMessageDataModel dataModel = new LPMessageDataModel();
        // Type 1 is cash and type 2 is a gift. Any other type gives an empty tip and a data model
        // with no type.
        switch (model.type) {
            // 1现金 2礼物
            case 1:
                dataModel.type = "reward-cash";
                // money is divided by 100 as a float, for example 1999 becomes "19.99" and 150
                // becomes "1.5".
                dataModel.price = String.valueOf((float) model.money / 100);

                tip = "送出 <span style=\"font-weight:bold\">￥" + dataModel.price + "</span> 现金打赏";
                break;
            case 2:
                dataModel.type = "reward-gift";
                dataModel.giftImg = model.customImg;
                dataModel.giftName = model.rewardName;
                if (model.isFloat) {
                    dataModel.isFloat = 1;
                } else {
                    dataModel.isFloat = 0;
                }
                // A null name or image becomes the text "null". Both are HTML-encoded before they
                // go into the markup.
                String giftName = dataModel.giftName == null ? "null" : dataModel.giftName;
                String giftImg = dataModel.giftImg == null ? "null" : dataModel.giftImg;
                tip = "送出一个<span style=\"font-weight:bold\"> "+TextUtils.htmlEncode(giftName)+"</span>" + " <img class=\"bjy-message-reward-content\" src=\"" + TextUtils.htmlEncode(giftImg) + "\" />";
                break;
            default:
                break;
        }

        return new LPRewardMessageModel(tip, dataModel);
    }

    @Override
    public void triggerUpdateRewardConfig() {
        // Loads the reward config again. The result reaches subscribers through
        // rewardConfigSubject, or an empty response on error.
        loadRewardConfig();
    }
}
