package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The playback and video player HTTP API. Relative paths resolve against the base URL of the
 * Retrofit instance that builds the service; the @Url calls take a full address.
 */
public interface APIService {

    @FormUrlEncoded
    @POST("appapi/playback/getRoomInfo")
    Observable<LPShortResult<PBRoomData>> getLoadRoomInfoObservable(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/playback/getExpression")
    Observable<LPShortResult<ExpressionData>> getEmojiInfoObservable(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/video/getPlayInfo")
    Observable<LPShortResult<VideoItem>> getLoadVideoInfoObservable(@FieldMap Map<String, String> body);

    /**
     * data holds the video under "video_info".
     */
    @FormUrlEncoded
    @POST("appapi/playback/getCloudVideoInfo")
    Observable<LPShortResult<JsonObject>> getCloudVideoItem(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/playback/getMixedInfo")
    Observable<LPShortResult<PBMixedInfoModel>> getPBMixedInfoObservable(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/playback/getRoomOutline")
    Observable<LPShortResult<RoomOutlineListBean>> getRoomOutline(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/video/getQuizList")
    Observable<LPShortResult<VideoQuizListModel>> getVideoQuizList(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("appapi/video/saveQuizAnswer")
    Observable<LPShortResult<String>> saveVideoQuizAnswer(@FieldMap Map<String, String> body);

    /**
     * A byte range of a file, e.g. "bytes=-112" for its last 112 bytes.
     */
    @GET
    Call<ResponseBody> getXorSourceData(@Url String url, @Header("Range") String range);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST
    Observable<ResponseBody> uploadIjkLog(@Url String url, @HeaderMap Map<String, String> headers, @PartMap Map<String, RequestBody> parts);

    /**
     * One play report; the fields go in the query. Takes the untyped map the reporter builds.
     */
    @SuppressWarnings("unchecked")
    default Observable<ResponseBody> requestToStatisticsServer(String userAgent, Map params) {
        return reportPlayback(userAgent, (Map<String, String>) params);
    }

    @GET("report/playback")
    Observable<ResponseBody> reportPlayback(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> params);

    /**
     * A batch of logs in the JSON body; rawSize is its length before any compression.
     */
    @Headers("x-log-apiversion: 0.6.0")
    @POST
    Observable<ResponseBody> requestToAliYunLogServer(@Url String url, @Header("x-log-bodyrawsize") String rawSize, @Body RequestBody body);
}
