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
import com.baijiayun.network.model.LPShortResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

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

/**
 * Retrofit endpoint declarations. Relative paths resolve against the base URL of the Retrofit
 * instance that builds this service, so any change to a path or an annotation changes the request
 * on the wire.
 */
public interface LiveApiService {

  /**
   * Form-encoded calls send every map entry as a body field, and an empty map sends an empty form.
   * Retrofit rejects a null key or value in a FieldMap when it builds the request.
   * LPShortResult<Object> parses the data with no fixed model.
   */
  @FormUrlEncoded
  @POST("appapi/doc/deleteCloudFile")
  i.a.q<LPShortResult<Object>> deleteCloudFile(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getEntranceInfo")
  i.a.q<LPShortResult<JsonObject>> getEntranceInfo(@FieldMap Map<String, String> map);

  /**
   * Wrapped in Response so the caller can read the HTTP status code and headers as well as the
   * parsed LPShortResult body.
   */
  @FormUrlEncoded @POST("appapi/room/enter")
  i.a.q<Response<LPShortResult<JsonObject>>> enterRoom(@FieldMap Map<String, String> map);

  @POST("appapi/doc/getImage")
  @FormUrlEncoded
  i.a.q<LPShortResult<JsonObject>> getImage(@FieldMap Map<String, String> map);

  /**
   * GET endpoints put the map into the query string instead of the body. QueryMap has the same
   * no-null rule as FieldMap.
   */
  @GET("appapi/room/getGraphicLiveList")
  i.a.q<LPShortResult<LPGraphicLiveDataModel>> getGraphicLiveList(@QueryMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/checkPhoneCodeAndroid")
  i.a.q<LPShortResult<JsonObject>> checkPhoneCode(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("web/award/saveAwardContact")
  i.a.q<LPShortResult<LPExpReportProgressModel>> saveAwardContact(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/doc/downloadHomework")
  i.a.q<LPShortResult<LPResDownloadBackModel>> downloadHomework(@FieldMap Map<String, String> map);

  /**
   * 获取学情报告详情
   */
  @GET("appapi/study_report/studyReportInfo")
  i.a.q<LPShortResult<JsonObject>> getStudyReportInfo(@QueryMap Map<String, String> queryParams);

  /**
   * 获取学情报告列表
   */
  @GET("appapi/study_report/studyReportList")
  i.a.q<LPShortResult<JsonObject>> getStudyReportList(@QueryMap Map<String, String> queryParams);

  /**
   * 获取阶段性答题信息
   */
  @GET("appapi/task_state_segment/info")
  i.a.q<LPShortResult<JsonObject>> getTaskStateSegmentInfo(@QueryMap Map<String, String> queryParams);

  @FormUrlEncoded
  @POST("appapi/room/getRoomGoodInfo")
  i.a.q<LPShortResult<LPLiveProductModel>> getRoomGoodInfo(@FieldMap Map<String,String> map);

  @FormUrlEncoded
  @POST("appapi/questionnaire/isNeedFill")
  i.a.q<LPShortResult<JsonObject>> isNeedFill(@FieldMap Map<String,String> map);

  @FormUrlEncoded
  @POST("web/course/getExpReportTask")
  i.a.q<LPShortResult<LPExpReportTaskModel>> getExpReportTask(@FieldMap Map<String,String> map);

  @FormUrlEncoded
  @POST("web/red_package/create")
  i.a.q<LPShortResult<PublishRedPacketModel>> createRedPacket(@FieldMap Map<String,String> params);

  @FormUrlEncoded
  @POST("web/course/getExpReportProgress")
  i.a.q<LPShortResult<LPExpReportProgressModel>> getExpReportProgress(@FieldMap Map<String,String> map);

  @FormUrlEncoded
  @POST("appapi/room/getRoomGoodsList")
  i.a.q<LPShortResult<LPResSellProductModel>> getRoomGoodsList(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("web/room/getRoomEnterUrl")
  i.a.q<LPShortResult<JsonObject>> getRoomEnterUrl(@FieldMap Map<String, String> map);

  /**
   * 获取未回答的问题
   */
  @FormUrlEncoded
  @POST("appapi/coach/getQuestionNotAnswer")
  i.a.q<LPShortResult<LPStudyRoomQuestionModel>> getQuestionNotAnswer(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("web/quiz/saveQuiz")
  i.a.q<LPShortResult<JsonObject>> saveQuiz(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/room/getChatQuickReplyList")
  i.a.q<LPShortResult<JsonObject>> getChatQuickReplyList(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/reward/createOrder")
  i.a.q<LPShortResult<JsonObject>> createRewardOrder(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/room/roomChatReport")
  i.a.q<LPShortResult<JsonObject>> roomChatReport(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("appapi/coach/getQuestionAndAnswerList")
  i.a.q<LPShortResult<List<LPStudyRoomQuestionModel>>> getQuestionAndAnswerList(@FieldMap Map<String, String> params);

  @FormUrlEncoded @POST("appapi/reward/charge")
  i.a.q<LPShortResult<LPRechargeParamsModel>> chargeReward(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/video/getWarmingUpVideoList")
  i.a.q<LPShortResult<LPWarmingUpVideoModel>> getWarmingUpVideoList(@FieldMap Map<String, String> map);

  @GET
  i.a.q<Void> fetchUrl(@Url String url, @QueryMap Map<String, String> params);

  /**
   * The body is sent exactly as given, with whatever content type the caller set on the
   * RequestBody.
   */
  @POST
  i.a.q<LPShortResult<Object>> postToUrl(@Url String url, @Body RequestBody body);

  @FormUrlEncoded @POST("appapi/room/getRoomBranchHallInfo")
  i.a.q<LPShortResult<JsonObject>> getRoomBranchHallInfo(@FieldMap Map<String, String> map);

  /**
   * There is no form encoding here. The caller builds the whole body and chooses its content type.
   */
  @POST("appapi/coach/storeQuestion")
  i.a.q<LPShortResult<JsonObject>> storeQuestion(@Body RequestBody body);

  @GET
  @Streaming
  Call<ResponseBody> downloadFile(@Url String fileUrl);

  /**
   * A null roomId drops room_id from the query rather than sending an empty value.
   */
  @GET("appapi/reward/getRoomTodayReward")
  i.a.q<LPShortResult<LPRewardCountResponse>> getTodayReward(@Query("room_id") String roomId);

  @FormUrlEncoded @POST("appapi/doc/getVideoDocList")
  i.a.q<LPShortResult<JsonObject>> getVideoDocList(@FieldMap Map<String, String> map);

  @POST("web/quiz/importExcel")
  i.a.q<LPShortResult<JsonObject>> importQuizExcel(@Body RequestBody body);

  /**
   * Adds a static "Mock: false" request header to this call only.
   */
  @GET("appapi/reward/getRewardConfig")
  @Headers("Mock: false")
  i.a.q<LPShortResult<JsonArray>> getRewardConfig(@Query("room_id") String roomId);

  @FormUrlEncoded @POST("appapi/room/getRoomBroadcast")
  i.a.q<LPShortResult<JsonObject>> getRoomBroadcast(@FieldMap Map<String, String> map);

  /**
   * The caller builds the upload body. The data is parsed into LPUploadDocModel, the same model
   * uploadChatFile uses.
   */
  @POST("appapi/doc/upload")
  i.a.q<LPShortResult<LPUploadDocModel>> uploadDoc(@Body RequestBody requestBody);

  @FormUrlEncoded@POST("web/quiz/getQuizInfo")
  i.a.q<LPShortResult<LPQuizModel>> getQuizInfo(@FieldMap Map<String, String> map);

  @POST("appapi/detection/upload")
  i.a.q<LPShortResult<String>> uploadDetection(@Body RequestBody requestBody);

  @GET("appapi/study_report/createStudentReport")
  i.a.q<LPShortResult<JsonObject>> createStudentReport(@QueryMap Map<String, String> params);

  @POST("appapi/doc/uploadCloudFile")
  i.a.q<LPShortResult<LPCloudFileModel>> uploadCloudFile(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("appapi/doc/deleteHomework")
  i.a.q<LPShortResult<Object>> deleteHomework(@FieldMap Map<String, String> map);

  @POST("appapi/doc/uploadChatFile")
  i.a.q<LPShortResult<LPUploadDocModel>> uploadChatFile(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("appapi/doc/getProgress")
  i.a.q<LPShortResult<JsonObject>> getProgress(@FieldMap Map<String, String> map);

  @POST("appapi/doc/uploadHomework")
  i.a.q<LPShortResult<LPUploadHomeworkModel>> uploadHomework(@Body RequestBody requestBody);

  @FormUrlEncoded @POST("web/quiz/deleteQuiz")
  i.a.q<LPShortResult<JsonObject>> deleteQuiz(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/doc/cloudFileListV2")
  i.a.q<LPShortResult<LPResCloudFileAllModel>> getCloudFileList(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("web/quiz/getExportUrl")
  i.a.q<LPShortResult<LPQuizUrlModel>> getQuizExportUrl(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("web/red_package/addPackageRecord")
  i.a.q<LPShortResult<RobRedPacketModel>> addPackageRecord(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/coach/recallQuestion")
  i.a.q<LPShortResult<JsonObject>> recallQuestion(@FieldMap Map<String, String> map);

  /**
   * Same shape as enterRoom: the Response wrapper keeps the status and headers visible to the
   * caller.
   */
  @FormUrlEncoded @POST("appapi/room/quickenter")
  i.a.q<Response<LPShortResult<JsonObject>>> quickEnterRoom(@FieldMap Map<String, String> map);

  @FormUrlEncoded
  @POST("appapi/doc/getPPTRemark")
  i.a.q<LPShortResult<LPRemarkInfoModel>> getPPTRemark(@FieldMap Map<String,String> map);

  @FormUrlEncoded @POST("web/quiz/getQuizDetail")
  i.a.q<LPShortResult<LPQuizModel>> getQuizDetail(@FieldMap Map<String,String> map);

  @FormUrlEncoded @POST("appapi/reward/send")
  i.a.q<LPShortResult<JsonObject>> sendReward(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/doc/refreshDocList")
  i.a.q<LPShortResult<Object>> refreshDocList(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/doc/deleteVideo")
  i.a.q<LPShortResult<JsonObject>> deleteVideo(@FieldMap Map<String, String> map);

  /**
   * The result data is parsed as a Boolean.
   */
  @FormUrlEncoded @POST("appapi/room/sortRoomGoods")
  i.a.q<LPShortResult<Boolean>> sortRoomGoods(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getSelfStudyTip")
  i.a.q<LPShortResult<JsonObject>> getSelfStudyTip(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/getPlaybackStatus")
  i.a.q<LPShortResult<LPPlaybackProcessStatusModel>> getPlaybackStatus(@FieldMap Map<String, String> map);

  /**
   * Void discards the response body, so only the outcome of the call reaches the caller.
   */
  @FormUrlEncoded @POST("appapi/detection/saveDeviceInfo")
  i.a.q<Void> uploadDeviceInfo(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("web/quiz/listQuiz")
  i.a.q<LPShortResult<LPQuizListModel>> getQuizList(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/room/checkRecordStatus")
  i.a.q<LPShortResult<LPCheckRecordStatusModel>> checkRecordStatus(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/getPayStatus")
  i.a.q<LPShortResult<JsonObject>> getPayStatus(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("appapi/reward/getUserAccount")
  i.a.q<LPShortResult<JsonObject>> getUserAccount(@FieldMap Map<String, String> map);

  @FormUrlEncoded @POST("web/red_package/getPackageRankList")
  i.a.q<LPShortResult<JsonObject>> getPackageRankList(@FieldMap Map<String, String> map);
}
