/*
 * Declares the live-commerce and reward view model: product lists and their on-sale state, product
 * explanation and visibility, likes, gifts, teacher rewards with recharge, and phone verification
 * calls. Snapshot getters sit beside Observable streams of the same model types. Request methods
 * either return void or return an Observable with the result.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel;
import com.baijiayun.livecore.models.livereward.LPRewardConfigResponse;
import com.baijiayun.livecore.models.livereward.LPRewardModel;
import com.baijiayun.livecore.models.livereward.LPRewardResultModel;
import com.baijiayun.livecore.models.roomresponse.LPResSellProductModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 商品，直播礼物、老师打赏 ViewModel 接口
 */

public interface LiveShowVM {

    /**
     * 获取商品总数
     */
    int getProductCount();

    /**
     * 获取销售中的商品,已经按照顺序排序
     */
    List<LPLiveProductModel> getProductsOnSale();

    /**
     * 获取下架的商品
     */
    List<LPLiveProductModel> getProductsNotSale();

    /**
     * 获取全部商品
     */
    List<LPLiveProductModel> getSellProductsAll();

    /**
     * Stream of product lists; the count has its own Integer stream, matching getProductCount.
     */
    Observable<List<LPLiveProductModel>> getObservableOfSellProducts();

    Observable<Integer> getObservableOfProductCount();

    /**
     * Stream counterpart of the getExplainProduct snapshot; requestExplainProduct takes the
     * product id as a String.
     */
    Observable<LPLiveProductModel> getObservableOfProductExplain();

    LPLiveProductModel getExplainProduct();

    /**
     * 商品的显示状态、隐藏状态
     */
    boolean isProductVisible();

    /**
     * Boolean stream that pairs with the isProductVisible getter and the setProductVisible setter.
     */
    Observable<Boolean> getObservableOfProductVisible();

    /**
     * 商品可见状态变化
     */
    void setProductVisible(boolean visible);

    /**
     * 商品讲解状态变化
     * @param productId productId
     */
    void requestExplainProduct(String productId);

    /**
     * 商品上架、下架状态变化
     * @param productId productId
     * @param isUp  是否上架
     */
    void requestChangeSaleState(String productId, boolean isUp);

    /**
     * 刷新商品列表
     */
    void refreshProductList();

    void requestLiveLikeCount();

    Observable<Integer> getObservableOfLiveLikeCountChange();

    int getLiveLikeCount();

    /**
     * Takes a count, so several likes can go in one call; requestLiveLikeCount, the Integer stream
     * and getLiveLikeCount cover the like total.
     */
    void requestSendLiveLike(int count);

    /**
     * 计算所有的礼物的数量之和
     */
    Observable<Integer> getObservableOfGiftCountChange();

    /**
     * 所有的礼物的数量之和
     */
    int getGiftAll2();

    /**
     * Deprecated map keyed by gift id; getGiftAll2 returns the summed gift count as an int
     * instead.
     */
    @Deprecated
    Observable<Map<Integer /* giftId */, LPLiveGiftModel>> getObservableOfGiftChange();

    @Deprecated
    void requestSendGift(LPLiveGiftModel liveGiftModel);

    /**
     * 收到的礼物，这个礼物显示在Gift item上
     */
    @Deprecated
    Observable<List<LPLiveGiftModel>> getObservableOfSendGift();

    @Deprecated
    Map<Integer /* giftId */, LPLiveGiftModel> getGiftAll();

    /**
     * 老师打赏的配置信息发生了变化
     */
    Observable<LPRewardConfigResponse> getObservableOfRewardConfigUpdate();

    void triggerUpdateRewardConfig();


    void start();

    @Deprecated
    LPRewardConfigResponse getRewardConfig();

    /**
     * Takes a user id, an int amount and a page-source string, and emits LPRechargeParamsModel.
     */
    Observable<LPRechargeParamsModel> getObservableOfStartRecharge(String userId, int rechargeAmount, String pageSource);

    /**
     * 发起打赏请求
     */
    Observable<LPRewardResultModel> startReward(LPRewardModel model);

    void requestNextPage();

    /**
     * 搜索商品
     */
    Observable<LPResSellProductModel> getObservableOfSearchResults(String keyword);


    /**
     * Returned as a raw int; this interface declares no constants for its values.
     */
    int getLiveShowType();

    /**
     * Takes a product list and emits a Boolean result.
     */
    Observable<Boolean> requestSortOnSellProducts(List<LPLiveProductModel> lpLiveProductModels);

    /**
     * The phone calls each take the phone number; checkLastOrderStatus and checkPhoneCode also
     * take the verification code, checkPhoneCode emits a String, and getAccountBalance emits an
     * Integer.
     */
    Observable<Boolean> getVerificationCode(String phone);

    Observable<Boolean> checkLastOrderStatus(String phone, String verificationCode);

    Observable<String> checkPhoneCode(String phone, String verificationCode);

    Observable<Integer> getAccountBalance(String phone);

    Observable<LPLiveRewardConfigModel> getObservableOfSpecialEffectsDisplay();

    void destroy();
}
