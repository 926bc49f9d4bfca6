/*
 * Retrofit declaration of the SDK's HTTP endpoints for rooms, documents and homework, quizzes,
 * rewards, red packets, goods, study reports and question coaching. Methods with a fixed path
 * resolve it against the Retrofit base URL. With RxJava return types the request is made when the
 * Observable is subscribed, and again for each later subscription. Most calls send a Map as
 * url-encoded form fields (@FieldMap) or as query parameters (@QueryMap) and wrap the parsed body
 * in LPShortResult. Others take a caller-built RequestBody, and the @Url methods target a full
 * address.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPQuizListModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPQuizUrlModel;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.PublishRedPacketModel;
import com.baijiayun.livecore.models.RobRedPacketModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPResCloudFileAllModel;
import com.baijiayun.livecore.models.file.homework.LPResDownloadBackModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel;
import com.baijiayun.livecore.models.livereward.LPRewardCountResponse;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResSellProductModel;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.model.LPShortResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface LiveApiService {

  @FormUrlEncoded
  @POST("appapi/doc/deleteCloudFile")
  Observable<LPShortResult<Object>> deleteCloudFile(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getEntranceInfo")
  Observable<LPShortResult<JsonObject>> getEntranceInfo(@FieldMap Map<String, String> map);

  /**
   * Wrapped in Response so callers can read the HTTP status and headers; a non-2xx reply is
   * emitted as a Response instead of failing the stream.
   */
  @FormUrlEncoded @POST("appapi/room/enter")
  Observable<Response<LPShortResult<JsonObject>>> enterRoom(@FieldMap Map<String, String> map);

  @POST("appapi/doc/getImage")
  @FormUrlEncoded
  Observable<LPShortResult<JsonObject>> getImage(@FieldMap Map<String, String> map);

  /**
   * GET: map entries become URL query parameters, where null keys or values are likewise rejected.
   */
  @GET("appapi/room/getGraphicLiveList")
  Observable<LPShortResult<LPGraphicLiveDataModel>> getGraphicLiveList(@QueryMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/checkPhoneCodeAndroid")
  Observable<LPShortResult<JsonObject>> checkPhoneCode(@FieldMap Map<String, String> map);

  /**
   * Parses into LPExpReportProgressModel, the same model that getExpReportProgress returns.
   */
  @FormUrlEncoded @POST("web/award/saveAwardContact")
  Observable<LPShortResult<LPExpReportProgressModel>> saveAwardContact(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/doc/downloadHomework")
  Observable<LPShortResult<LPResDownloadBackModel>> downloadHomework(@FieldMap Map<String, String> map);

  /**
   * 获取学情报告详情
   */
  @GET("appapi/study_report/studyReportInfo")
  Observable<LPShortResult<JsonObject>> getStudyReportInfo(@QueryMap Map<String, String> queryParams);

  /**
   * 获取学情报告列表
   */
  @GET("appapi/study_report/studyReportList")
  Observable<LPShortResult<JsonObject>> getStudyReportList(@QueryMap Map<String, String> queryParams);

  /**
   * 获取阶段性答题信息
   */
  @GET("appapi/task_state_segment/info")
  Observable<LPShortResult<JsonObject>> getTaskStateSegmentInfo(@QueryMap Map<String, String> queryParams);

  @FormUrlEncoded
  @POST("appapi/room/getRoomGoodInfo")
  Observable<LPShortResult<LPLiveProductModel>> getRoomGoodInfo(@FieldMap Map<String,String> map);

  /**
   * The ReadsCode marker reaches the LPGsonConverterFactory together with the other method
   * annotations when Retrofit picks the response converter.
   */
  @FormUrlEncoded
  @POST("appapi/questionnaire/isNeedFill")
  @LPGsonConverterFactory.ReadsCode
  Observable<LPShortResult<JsonObject>> isNeedFill(@FieldMap Map<String,String> map);

  /**
   * Paths starting with web/ and with appapi/ both resolve against the same base URL.
   */
  @FormUrlEncoded
  @POST("web/course/getExpReportTask")
  Observable<LPShortResult<LPExpReportTaskModel>> getExpReportTask(@FieldMap Map<String,String> map);

  @FormUrlEncoded
  @POST("web/red_package/create")
  Observable<LPShortResult<PublishRedPacketModel>> createRedPacket(@FieldMap Map<String,String> params);

  @FormUrlEncoded
  @POST("web/course/getExpReportProgress")
  Observable<LPShortResult<LPExpReportProgressModel>> getExpReportProgress(@FieldMap Map<String,String> map);

  /**
   * getRoomGoodInfo parses into a single LPLiveProductModel, while this list call parses into
   * LPResSellProductModel.
   */
  @FormUrlEncoded
  @POST("appapi/room/getRoomGoodsList")
  Observable<LPShortResult<LPResSellProductModel>> getRoomGoodsList(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("web/room/getRoomEnterUrl")
  Observable<LPShortResult<JsonObject>> getRoomEnterUrl(@FieldMap Map<String, String> map);

  /**
   * 获取未回答的问题
   */
  @FormUrlEncoded
  @POST("appapi/coach/getQuestionNotAnswer")
  Observable<LPShortResult<LPStudyRoomQuestionModel>> getQuestionNotAnswer(@FieldMap Map<String, String> params);

  /**
   * JsonObject results are left unmapped, so callers read the fields they need themselves.
   */
  @FormUrlEncoded
  @POST("web/quiz/saveQuiz")
  Observable<LPShortResult<JsonObject>> saveQuiz(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/room/getChatQuickReplyList")
  Observable<LPShortResult<JsonObject>> getChatQuickReplyList(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/reward/createOrder")
  Observable<LPShortResult<JsonObject>> createRewardOrder(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/room/roomChatReport")
  Observable<LPShortResult<JsonObject>> roomChatReport(@FieldMap Map<String, String> params);

  /**
   * The data part is a JSON array, mapped to a list of question models.
   */
  @FormUrlEncoded
  @POST("appapi/coach/getQuestionAndAnswerList")
  Observable<LPShortResult<List<LPStudyRoomQuestionModel>>> getQuestionAndAnswerList(@FieldMap Map<String, String> params);

  /**
   * Part of the appapi/reward group with createRewardOrder, getPayStatus, sendReward and
   * getUserAccount; only this call parses into LPRechargeParamsModel.
   */
  @FormUrlEncoded @POST("appapi/reward/charge")
  Observable<LPShortResult<LPRechargeParamsModel>> chargeReward(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/video/getWarmingUpVideoList")
  Observable<LPShortResult<LPWarmingUpVideoModel>> getWarmingUpVideoList(@FieldMap Map<String, String> map);

  @GET
  Observable<Void> fetchUrl(@Url String url, @QueryMap Map<String, String> params);

  /**
   * Posts a caller-built body to any address; with no form encoding, the body's own content type
   * is sent.
   */
  @POST
  Observable<LPShortResult<Object>> postToUrl(@Url String url, @Body RequestBody body);

  @FormUrlEncoded @POST("appapi/room/getRoomBranchHallInfo")
  Observable<LPShortResult<JsonObject>> getRoomBranchHallInfo(@FieldMap Map<String, String> map);

  @POST("appapi/coach/storeQuestion")
  Observable<LPShortResult<JsonObject>> storeQuestion(@Body RequestBody body);

  @GET
  @Streaming
  Call<ResponseBody> downloadFile(@Url String fileUrl);

  /**
   * A single room_id query parameter instead of a map.
   */
  @GET("appapi/reward/getRoomTodayReward")
  Observable<LPShortResult<LPRewardCountResponse>> getTodayReward(@Query("room_id") String roomId);

  @FormUrlEncoded @POST("appapi/doc/getVideoDocList")
  Observable<LPShortResult<JsonObject>> getVideoDocList(@FieldMap Map<String, String> map);

  @POST("web/quiz/importExcel")
  Observable<LPShortResult<JsonObject>> importQuizExcel(@Body RequestBody body);

  /**
   * Adds the fixed header Mock: false to this request; the data part is a JSON array.
   */
  @GET("appapi/reward/getRewardConfig")
  @Headers("Mock: false")
  Observable<LPShortResult<JsonArray>> getRewardConfig(@Query("room_id") String roomId);

  @FormUrlEncoded @POST("appapi/room/getRoomBroadcast")
  Observable<LPShortResult<JsonObject>> getRoomBroadcast(@FieldMap Map<String, String> map);

  /**
   * Uploads take a prebuilt RequestBody, so the caller sets the content type and any parts.
   */
  @POST("appapi/doc/upload")
  Observable<LPShortResult<LPUploadDocModel>> uploadDoc(@Body RequestBody requestBody);

  @FormUrlEncoded@POST("web/quiz/getQuizInfo")
  Observable<LPShortResult<LPQuizModel>> getQuizInfo(@FieldMap Map<String, String> map);

  /**
   * The data part here is a plain string.
   */
  @POST("appapi/detection/upload")
  Observable<LPShortResult<String>> uploadDetection(@Body RequestBody requestBody);

  @GET("appapi/study_report/createStudentReport")
  Observable<LPShortResult<JsonObject>> createStudentReport(@QueryMap Map<String, String> params);

  /**
   * Cloud file uploads parse into LPCloudFileModel; homework and chat uploads each get their own
   * result model.
   */
  @POST("appapi/doc/uploadCloudFile")
  Observable<LPShortResult<LPCloudFileModel>> uploadCloudFile(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("appapi/doc/deleteHomework")
  Observable<LPShortResult<Object>> deleteHomework(@FieldMap Map<String, String> map);

  @POST("appapi/doc/uploadChatFile")
  Observable<LPShortResult<LPUploadDocModel>> uploadChatFile(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("appapi/doc/getProgress")
  Observable<LPShortResult<JsonObject>> getProgress(@FieldMap Map<String, String> map);

  @POST("appapi/doc/uploadHomework")
  Observable<LPShortResult<LPUploadHomeworkModel>> uploadHomework(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("web/quiz/deleteQuiz")
  Observable<LPShortResult<JsonObject>> deleteQuiz(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/doc/cloudFileListV2")
  Observable<LPShortResult<LPResCloudFileAllModel>> getCloudFileList(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("web/quiz/getExportUrl")
  Observable<LPShortResult<LPQuizUrlModel>> getQuizExportUrl(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("web/red_package/addPackageRecord")
  Observable<LPShortResult<RobRedPacketModel>> addPackageRecord(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/coach/recallQuestion")
  Observable<LPShortResult<JsonObject>> recallQuestion(@FieldMap Map<String, String> map);

  /**
   * Like enterRoom, this exposes the raw Response for its status and headers.
   */
  @FormUrlEncoded @POST("appapi/room/quickenter")
  Observable<Response<LPShortResult<JsonObject>>> quickEnterRoom(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/doc/getPPTRemark")
  Observable<LPShortResult<LPRemarkInfoModel>> getPPTRemark(@FieldMap Map<String,String> map);

  /**
   * getQuizInfo and getQuizDetail both parse into LPQuizModel but call different paths.
   */
  @FormUrlEncoded @POST("web/quiz/getQuizDetail")
  Observable<LPShortResult<LPQuizModel>> getQuizDetail(@FieldMap Map<String,String> map);

  @FormUrlEncoded @POST("appapi/reward/send")
  Observable<LPShortResult<JsonObject>> sendReward(@FieldMap Map<String, String> map);

  /**
   * With Object as the data type, Gson builds generic maps, lists and numbers instead of a
   * specific model.
   */
  @FormUrlEncoded @POST("appapi/doc/refreshDocList")
  Observable<LPShortResult<Object>> refreshDocList(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/doc/deleteVideo")
  Observable<LPShortResult<JsonObject>> deleteVideo(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/sortRoomGoods")
  Observable<LPShortResult<Boolean>> sortRoomGoods(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getSelfStudyTip")
  Observable<LPShortResult<JsonObject>> getSelfStudyTip(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getPlaybackStatus")
  Observable<LPShortResult<LPPlaybackProcessStatusModel>> getPlaybackStatus(@FieldMap Map<String, String> map);

  /**
   * Void result: the reply body is not parsed into a model.
   */
  @FormUrlEncoded @POST("appapi/detection/saveDeviceInfo")
  Observable<Void> uploadDeviceInfo(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("web/quiz/listQuiz")
  Observable<LPShortResult<LPQuizListModel>> getQuizList(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/checkRecordStatus")
  Observable<LPShortResult<LPCheckRecordStatusModel>> checkRecordStatus(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/getPayStatus")
  Observable<LPShortResult<JsonObject>> getPayStatus(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/getUserAccount")
  Observable<LPShortResult<JsonObject>> getUserAccount(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("web/red_package/getPackageRankList")
  Observable<LPShortResult<JsonObject>> getPackageRankList(@FieldMap Map<String, String> map);
}
