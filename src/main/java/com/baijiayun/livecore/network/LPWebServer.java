/*
 * Wraps a Retrofit LiveApiService, built once over a copy of a shared OkHttp client, as RxJava
 * Observables for live-room features such as entering rooms, documents, quizzes, homework,
 * rewards, red packets, goods and study rooms. Most methods follow the same path: build a String
 * map of form fields, call one service method, take the data field of the LPShortResult envelope
 * or one JSON member inside it, and apply the shared LPRxUtils.observableIO2Main transformer. The
 * upload methods merge a request-body progress stream with the response stream into
 * LPResponseWithProgressMergedModel items. Two fields are shared state: dualTeacher, written by
 * setDualTeacher and read by quickEnterRoom, and dateFormat, used by roomChatReport. Retrofit
 * observables are cold, so no request is sent until the caller subscribes; uploadDeviceInfo is the
 * one method that subscribes itself.
 */
package com.baijiayun.livecore.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.LiveApiService;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.MockResponseInterceptor;
import com.baijiayun.livecore.VersionInterceptor;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPStudyReEnterInfo;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.PublishRedPacketModel;
import com.baijiayun.livecore.models.RobRedPacketModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPResCloudFileAllModel;
import com.baijiayun.livecore.models.file.homework.LPResDownloadBackModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel;
import com.baijiayun.livecore.models.livereward.LPRewardCountResponse;
import com.baijiayun.livecore.models.livereward.LPRewardModel;
import com.baijiayun.livecore.models.livereward.LPRewardResultModel;
import com.baijiayun.livecore.models.request.LPReqCloudDeleteModel;
import com.baijiayun.livecore.models.request.LPReqCloudFileAllModel;
import com.baijiayun.livecore.models.request.LPReqDeviceInfoModel;
import com.baijiayun.livecore.models.request.LPReqEnterRoomModel;
import com.baijiayun.livecore.models.request.LPReqLotteryResultModel;
import com.baijiayun.livecore.models.request.LPReqRedPacketModel;
import com.baijiayun.livecore.models.request.LPReqStartRechargeModel;
import com.baijiayun.livecore.models.request.LPSDKReportModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResSellProductModel;
import com.baijiayun.livecore.models.studyreport.LPStudyReportInfo;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.MD5Utils;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.OkHttpHelper;
import com.baijiayun.network.ProgressRequestBody;
import com.baijiayun.network.interceptor.GlobalExceptionInterceptor;
import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.network.model.ProgressModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 直播业务网络请求
 */
public class LPWebServer {

    /**
     * Created once in the constructor. It is public, so callers can also reach endpoints that have
     * no wrapper here.
     */
    public final LiveApiService liveApiService;
    /**
     * Holds 1 or 0 when written through setDualTeacher. quickEnterRoom reads its current value as
     * dual_teacher, so set it before that call.
     */
    public int dualTeacher = 0;

    /**
     * Shared formatter used only by roomChatReport for send_time, with a pattern such as
     * 2000-01-31 14:05:09 in the device's default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Every request sent through liveApiService passes through the interceptors added here.
     * Interceptors run in the order they are added, so the version and exception interceptors come
     * before the logging and mock ones.
     */
    public LPWebServer(Context appContext, String baseUrl) {
        // Starts from the singleton's configuration. Interceptors added to this builder go only
        // into the client built below.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        okHttpClientBuilder.addInterceptor(new VersionInterceptor(appContext));
        okHttpClientBuilder.addInterceptor(new GlobalExceptionInterceptor());
        // The body-level logging interceptor and MockResponseInterceptor are added only while
        // LPLogger.enable is set. With logging off, responses come only from the network.
        if (LPLogger.enable) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            okHttpClientBuilder.addInterceptor(new MockResponseInterceptor(appContext));
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        // Retrofit asks call-adapter factories in the order they are registered.
        // EmptyResponseCallAdapterFactory therefore gets the first chance at each method's return
        // type, before the RxJava2 adapter.
        retrofitBuilder.addCallAdapterFactory(new EmptyResponseCallAdapterFactory());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Responses are converted with the shared LPJsonUtils.gson instance, which the manual
        // parsing further down also uses.
        retrofitBuilder.addConverterFactory(LPGsonConverterFactory.create(LPJsonUtils.gson));
        retrofitBuilder.client(okHttpClientBuilder.build());
        // Builds the OkHttp client and the service proxy only once, so baseUrl and the interceptor
        // set are fixed for the lifetime of this object.
        liveApiService = retrofitBuilder.build().create(LiveApiService.class);
    }

    /**
     * 进入课堂接口
     *
     * @param request 请求参数
     * @return 课堂进入数据
     */
    public Observable<JsonObject> enterRoom(LPReqEnterRoomModel request) {
        // The request model is flattened into string form fields. extractData then reads both the
        // raw response headers and the body, which is why the service returns a full Response
        // rather than just the body.
        Map<String, String> params = LPJsonUtils.convertRequestJsonToMap(request);
        return liveApiService.enterRoom(params)
                .map(this::extractData)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Sends a fixed set of capability flags with each quick entry. Only the room code, user name,
     * optional avatar and custom string vary between calls.
     */
    public Observable<JsonObject> quickEnterRoom(String roomId, String nickName, String avatar, String customString) {
        Map<String, String> params = new HashMap<>();
        params.put("code", roomId);
        params.put("user_name", nickName);
        // TextUtils.isEmpty is true for null as well as "", so a missing avatar leaves out the
        // user_avatar field entirely instead of sending it empty.
        if (!TextUtils.isEmpty(avatar)) {
            params.put("user_avatar", avatar);
        }
        params.put("supports_audition", "1");
        params.put("support_tencent_webrtc", "1");
        // The value comes from the dualTeacher field at call time, so a later setDualTeacher does
        // not affect an observable that has already been built.
        params.put("dual_teacher", String.valueOf(dualTeacher));
        params.put("support_live_sell", "1");
        params.put("support_brtc", "1");
        params.put("always_return_lamp", "1");
        if (!TextUtils.isEmpty(customString)) {
            params.put("customstr", customString);
        }
        return liveApiService.quickEnterRoom(params)
                .map(this::extractData)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Emits download progress on the main thread. Only observeOn is applied here; the thread the
     * download itself runs on is set inside OkHttpHelper.
     */
    public Observable<ProgressModel> downloadFile(String url, File destinationFile) {
        // 目标为目录时，以url的md5作为文件名
        if (destinationFile.isDirectory()) {
            // The directory case names the file with the MD5 hex of the URL. The same URL
            // therefore always maps to the same file name inside that directory, and a second
            // download goes to that same file.
            String fileName = OkHttpHelper.md5Hex(url);
            File newFile = new File(destinationFile, fileName);
            return OkHttpHelper
                    .getObservableOfDownloadProgress(liveApiService.downloadFile(url), newFile).observeOn(AndroidSchedulers.mainThread());
        } else {
            return OkHttpHelper
                    .getObservableOfDownloadProgress(liveApiService.downloadFile(url), destinationFile).observeOn(AndroidSchedulers.mainThread());
        }
    }


    /**
     * 获取文档图片地址
     */
    public Observable<LPDocumentImageModel> getDocumentImage(String roomId, String token, String fid) {
        // The fids field carries a single fid. The response data object is keyed by that fid, so
        // the same string is needed again to find the result.
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("token", token);
        map.put("fids", fid);
        // The image model comes from the first element of the array stored under the fid. A
        // missing key or an empty array throws inside map, and the subscriber receives that as
        // onError.
        return liveApiService.getImage(map)
                .map(body -> LPJsonUtils
                        .parseJsonObject(
                                body.data.getAsJsonObject()
                                        .get(fid)
                                        .getAsJsonArray()
                                        .get(0).getAsJsonObject(),
                                LPDocumentImageModel.class))
                .compose(LPRxUtils.observableIO2Main());
    }

    //  获取ppt的备注
    public Observable<LPRemarkInfoModel> getRemarkInfo(String fileId, String fileName, String url) {
        // The fileName argument fills the room_id field and the url argument fills the token
        // field. Callers must pass values in that order.
        Map<String, String> map = new HashMap<>();
        map.put("fid", fileId);
        map.put("room_id", fileName);
        map.put("token", url);
        return liveApiService.getPPTRemark(map)
                .map(body -> body.data).compose(LPRxUtils.observableIO2Main());
    }


    /**
     * 获取文档转码进度
     */
    public Observable<LPShortResult<JsonObject>> getDocProgress(String roomId, String token, String docIds) {
        // Returns the whole envelope without unwrapping it, so the caller reads the per-fid
        // progress from data and also sees the envelope's other fields.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("fids", docIds);
        map.put("room_id", roomId);

        return liveApiService.getProgress(map).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 上传文档
     *
     * @param roomId       上传使用的token
     * @param documentPath 文档路径
     * @return Observable<LPResponseWithProgressMergedModel>
     */
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadDocument(String roomId, String documentPath) {
        // The roomId argument is sent as the token field, and the file goes in a multipart part
        // named Filedata with the image media type.
        File targetFile = new File(documentPath);
        Map<String, String> map = new HashMap<>();
        map.put("token", roomId);
        ProgressRequestBody requestBody = OkHttpHelper.createProgressRequestBody(map, "Filedata", targetFile, OkHttpHelper.MEDIA_TYPE_IMAGE);

        // 合并进度和回调
        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadProgressObservable = requestBody.getProgressObservable()
                .map((progressModel) -> new LPResponseWithProgressMergedModel<>(progressModel, null));

        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadDocObservable = liveApiService.uploadDoc(requestBody)
                .map(result -> new LPResponseWithProgressMergedModel<>(null, result.data));

        // debounce emits an item only after 100 ms pass with no newer item. Example: progress at
        // 0, 40 and 90 ms followed by a pause delivers only the 90 ms item, at about 190 ms. Fast
        // progress bursts shrink to their latest value, and on completion the last pending item is
        // still emitted.
        return Observable.merge(uploadProgressObservable, uploadDocObservable)
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(LPRxUtils.<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>>observableIO2Main());

    }

    /**
     * 上传网络检测文件
     *
     * @param file 需要上传的文件
     * @return Observable<String>
     */
    public Observable<String> testUploadNetSpeed(File file) {
        // The file is sent in a multipart part named upload_net_test with no other form fields.
        // The result is the data string from the envelope.
        String name = "upload_net_test";
        RequestBody requestBody = OkHttpHelper.createWithMultiForm(new HashMap<>(),
                name, file, OkHttpHelper.MEDIA_TYPE_STREAM);
        return liveApiService.uploadDetection(requestBody)
                .map(body -> body.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取转码情况
     *
     * @param taskNo 任务号
     * @return Observable<Integer>
     */
    public Observable<Integer> getTaskStatus(String taskNo) {
        // Reads data.task_status as an int. If the member is missing, the resulting exception
        // becomes onError.
        Map<String, String> map = new HashMap<>();
        map.put("task_no", taskNo);
        return liveApiService.getTaskStateSegmentInfo(map)
                .map(body -> body.data.get("task_status").getAsInt())
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 商品排序接口
     *
     * @param roomId          排序房间号
     * @param orderString     排序id列表
     * @return 商品排序结果
     */
    public Observable<Boolean> sortRoomGoods(String roomId, String orderString) {
        // orderString is passed through unchanged as goods_list. partner_label is always the fixed
        // value business.
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("goods_list", orderString);
        map.put("partner_label", "business");
        return liveApiService.sortRoomGoods(map)
                .map(body -> body.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 上传作业
     *
     * @param roomId       房间号
     * @param documentPath 文档路径
     * @return Observable<LPResponseWithProgressMergedModel>
     */
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>> uploadHomework(String token,
                                                                                                              String roomId, String documentPath,
                                                                                                              LPUploadHomeworkUserModel userModel) {
        // Unlike uploadDocument, this sends both token and room_id, plus the uploader's number,
        // name and numeric role taken from userModel. userModel must be non-null.
        File targetFile = new File(documentPath);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("user_number", userModel.getUserNumber());
        map.put("user_name", userModel.getUserName());
        map.put("user_role", String.valueOf(userModel.getUserType().getType()));
        // Uses the stream media type and the Filedata part name. The merge and 100 ms debounce
        // below work the same way as in uploadDocument.
        ProgressRequestBody requestBody = OkHttpHelper.createProgressRequestBody(map, "Filedata", targetFile, OkHttpHelper.MEDIA_TYPE_STREAM);

        // 合并进度和回调
        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>> uploadProgressObservable = requestBody.getProgressObservable()
                .map((progressModel) -> new LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>(progressModel, null));

        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>> uploadDocObservable = liveApiService.uploadHomework(requestBody)
                .map(result -> new LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>(null, result.data));

        return Observable.merge(uploadProgressObservable, uploadDocObservable)
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(LPRxUtils.<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>>observableIO2Main());
    }

    /**
     * 课堂接口返回数据，需要注意，此处需要修改下返回混合环境字段到返回值中
     *
     * @param response 返回结果
     * @return JsonObject
     */
    public final JsonObject extractData(Response<LPShortResult<JsonObject>> response) {
        String value = response.raw().headers().get("special-env");
        if (!TextUtils.isEmpty(value)) {
            // This changes the parsed body's own JsonObject in place, and that same object is then
            // returned.
            response.body().data.addProperty("special_environment", value);
        }
        return response.body().data;
    }


    /**
     * The token argument fills room_id, studentNumber fills uuid, and roomId fills token.
     */
    public Observable<String> getQuestionUrl(String token, String studentNumber, String roomId) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", token);
        map.put("uuid", studentNumber);
        map.put("token", roomId);
        // Returns question_url only when errNo is 0 and is_need_fill is true. Every other case
        // maps to an empty string instead of an error, so callers should treat "" as no
        // questionnaire.
        return liveApiService.isNeedFill(map).map(result -> {
            if (result.errNo == 0) {
                JsonObject data = result.data;
                if (data.get("is_need_fill").getAsBoolean()) {
                    return data.get("question_url").getAsString();
                }
            }
            return "";
        }).compose(LPRxUtils.observableIO2Main());
    }


    public Observable<LPCheckRecordStatusModel> checkRecordStatus(String roomId) {
        Map<String, String> map = new HashMap<>();
        // String.valueOf on a String argument keeps its text, so a null roomId is sent as the text
        // null.
        map.put("room_id", String.valueOf(roomId));
        return liveApiService.checkRecordStatus(map)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取回放任务实时状态
     */
    public Observable<LPPlaybackProcessStatusModel> getPlaybackStatus(String roomId) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        return liveApiService.getPlaybackStatus(map)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }


    /**
     * Reads data.list, which must be present, and turns each element into a model one at a time
     * with the shared Gson instance.
     */
    public Observable<List<LPMediaCoursewareModel>> getCoursewareList(String roomId) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        return liveApiService.getVideoDocList(map)
                .map(result -> {
                    ArrayList<LPMediaCoursewareModel> list = new ArrayList<>();
                    // getAsJsonArray throws when list is absent or is not an array. The subscriber
                    // then gets onError rather than an empty list.
                    JsonArray jsonArray = result.data.getAsJsonArray("list");
                    for (JsonElement jsonElement : jsonArray) {
                        list.add(LPJsonUtils.gson.fromJson(jsonElement, LPMediaCoursewareModel.class));
                    }
                    return list;
                })
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 上传文档
     *
     * @param roomId       上传使用的token
     * @param documentPath 文档路径
     * @return Observable<LPResponseWithProgressMergedModel>
     */
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadPPT(String roomId,
                                                                                                    String documentPath, boolean isAnimationPPT) {
        // The roomId argument is sent as token. ppt_animation is sent as 1 only when
        // isAnimationPPT is true and is left out otherwise; uploadCloudFile sends 0 explicitly in
        // that case.
        File targetFile = new File(documentPath);
        Map<String, String> map = new HashMap<>();
        map.put("token", roomId);
        if (isAnimationPPT) {
            map.put("ppt_animation", "1");
        }
        // The rest follows uploadDocument: the same service endpoint, Filedata part, merged
        // progress and result, and a 100 ms debounce. The only difference is the stream media
        // type.
        ProgressRequestBody requestBody = OkHttpHelper.createProgressRequestBody(map, "Filedata", targetFile, OkHttpHelper.MEDIA_TYPE_STREAM);

        // 合并进度和回调
        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadProgressObservable = requestBody.getProgressObservable()
                .map((progressModel) -> new LPResponseWithProgressMergedModel<>(progressModel, null));

        Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadDocObservable = liveApiService.uploadDoc(requestBody)
                .map(result -> new LPResponseWithProgressMergedModel<>(null, result.data));

        return Observable.merge(uploadProgressObservable, uploadDocObservable)
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(LPRxUtils.<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>>observableIO2Main());

    }

    /**
     * The room id goes straight to the service as a single argument instead of through a form map.
     */
    public Observable<LPRewardCountResponse> getTodayReward(String roomId) {
        return liveApiService.getTodayReward(roomId)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * The token argument fills room_id and imagePath's companion roomId fills token. This is a
     * single multipart request with no progress stream, so it emits only the uploaded file model.
     */
    public Observable<LPUploadDocModel> uploadChatImage(String token, String roomId, String imagePath) {
        File targetFile = new File(imagePath);
        Map<String, String> map = new HashMap<>();
        map.put("room_id", token);
        map.put("token", roomId);
        RequestBody requestBody = OkHttpHelper.createMultiRequestBody(map, "Filedata", targetFile, OkHttpHelper.MEDIA_TYPE_IMAGE);
        return liveApiService.uploadChatFile(requestBody)
                .map(response -> response.data)
                .compose(LPRxUtils.observableIO2Main());
    }




    /**
     * Creates a report task and returns its task_no as a string. getTaskStatus sends a field with
     * the same task_no name.
     */
    public Observable<String> getTaskNo(String token, String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        return liveApiService.createStudentReport(params)
                .map(result -> result.data.get("task_no").getAsString())
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取暖场视频
     */
    public Observable<LPWarmingUpVideoModel> getWarmingUpVideo(String roomId, String token) {
        // Returns the envelope's data model as it is, with no further parsing.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);

        return liveApiService.getWarmingUpVideoList(params)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }


    /**
     * Returns data.broadcast_room_id as a string. If the member is missing, the exception becomes
     * onError.
     */
    public Observable<String> getBroadcastRoomId(String roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        return liveApiService.getRoomBroadcast(params)
                .map(result -> result.data.get("broadcast_room_id").getAsString())
                .compose(LPRxUtils.observableIO2Main());

    }

    /**
     * Fetches only the first page of up to 40 reports, for the device's local date at call time.
     */
    public Observable<List<LPStudyReportModel>> getStudyReportList(String roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        params.put("page", "1");
        params.put("page_size", "40");
        // A new formatter is created here instead of reusing the dateFormat field, because this
        // field needs only the date part, for example 2000-01-31.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        return liveApiService.getStudyReportList(params)
                .map(result -> {
                    ArrayList<LPStudyReportModel> list = new ArrayList<>();
                    // Each element of data.list is parsed separately. A missing list turns into
                    // onError rather than an empty result.
                    JsonArray jsonArray = result.data.getAsJsonArray("list");
                    for (JsonElement jsonElement : jsonArray) {
                        list.add(LPJsonUtils.gson.fromJson(jsonElement, LPStudyReportModel.class));
                    }
                    return list;
                })
                .compose(LPRxUtils.observableIO2Main());

    }

    /**
     * Maps any successful response to true. A failed request arrives through onError, so false is
     * never emitted.
     */
    public Observable<Boolean> refreshDocList(String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        return liveApiService.refreshDocList(params).map(result -> true).compose(LPRxUtils.observableIO2Main());
    }


    /**
     * 上传文件
     *
     * @param token         token
     * @param roomId        房间号
     * @param uploadingDocumentModel 上传文件
     * @return Observable<LPResponseWithProgressMergedModel>
     */
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>> uploadCloudFile(String token,
                                                                                                           String roomId, LPUploadingDocumentModel uploadingDocumentModel) {
        // With a null model or a null self user, nothing is sent and the returned observable just
        // completes. The subscriber gets neither an item nor an error.
        if (uploadingDocumentModel != null && uploadingDocumentModel.getSelf() != null) {
            File targetFile = new File(uploadingDocumentModel.getFilePath());
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("room_id", roomId);
            map.put("user_number", uploadingDocumentModel.getSelf().getNumber());
            // ppt_animation is always sent, as 1 or 0. The file goes in a part named attachment
            // rather than Filedata.
            map.put("ppt_animation", uploadingDocumentModel.isAnimPPT() ? "1" : "0");
            ProgressRequestBody requestBody = OkHttpHelper.createProgressRequestBody(map, "attachment", targetFile, OkHttpHelper.MEDIA_TYPE_STREAM);
            // 合并进度和回调
            Observable<LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>> uploadProgressObservable = requestBody.getProgressObservable()
                    .map((progressModel) -> new LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>(progressModel, null));

            Observable<LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>> uploadDocObservable = liveApiService.uploadCloudFile(requestBody)
                    .map(result -> new LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>(null, result.data));

            // Same merge-and-debounce pattern as the other uploads, except the result side carries
            // an LPCloudFileModel.
            return Observable.merge(uploadProgressObservable, uploadDocObservable)
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .compose(LPRxUtils.<LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>>observableIO2Main());
        }
        return Observable.empty();
    }

    /**
     * Numeric ids are sent as decimal strings. The quiz type is sent as its getType() code.
     */
    public Observable<LPQuizModel> getQuizDetail(String userNumber, long quizId, LPConstants.LPExamQuizType type, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("type", String.valueOf(type.getType()));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return liveApiService.getQuizDetail(params)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }


    /**
     * Only the token is sent, and the full envelope with its JsonArray data is returned for the
     * caller to parse.
     */
    public Observable<LPShortResult<JsonArray>> getRewardConfig(String token) {
        return liveApiService.getRewardConfig(token).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * The long room id is sent as its decimal string together with the token.
     */
    public Observable<LPExpReportTaskModel> getExpReportTask(long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return liveApiService.getExpReportTask(params)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取随堂测验信息
     */
    public Observable<LPQuizModel> getQuizInfo(String userNumber, long quizId, long roomId, String token) {
        // Sends the same fields as getQuizDetail except the type code.
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return liveApiService.getQuizInfo(params)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Returns data.user_token. getUserAccount and getPayStatus take a value under that same field
     * name.
     */
    public Observable<String> checkPhoneCode(String phoneNumber, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.put("code", code);
        return liveApiService.checkPhoneCode(params)
                .map(result -> result.data.get("user_token").getAsString())
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<LPResCloudFileAllModel> getCloudFileList(LPReqCloudFileAllModel params) {
        // The request model is flattened into form fields in the same way as enterRoom's request.
        Map<String, String> paramsMap = LPJsonUtils.convertRequestJsonToMap(params);

        return liveApiService.getCloudFileList(paramsMap)
                .map(body -> body.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Same field pair as getExpReportTask, sent to the progress endpoint.
     */
    public Observable<LPExpReportProgressModel> getExpReportProgress(long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return liveApiService.getExpReportProgress(params)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /***
     * 撤回已提交的问题
     */
    public Observable<Boolean> recallQuestion(String roomId, String token, String studentNumber) {
        // Maps success to true. Failures arrive only through onError.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        params.put("student_number", studentNumber);
        return liveApiService.recallQuestion(params).map(result -> true).compose(LPRxUtils.observableIO2Main());
    }


    public Observable<Object> deleteCloudFile(LPReqCloudDeleteModel deleteModel) {
        // Returns data untyped as Object, so callers must know its shape.
        Map<String, String> paramsMap = LPJsonUtils.convertRequestJsonToMap(deleteModel);
        return liveApiService.deleteCloudFile(paramsMap).map(body -> body.data).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Sends the same user number, name and role fields that uploadHomework sends, plus the
     * homework id.
     */
    public Observable<Object> deleteHomework(String roomId, String token, String homeworkId, LPUploadHomeworkUserModel userModel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", roomId);
        params.put("homework_id", homeworkId);
        params.put("user_number", userModel.getUserNumber());
        params.put("user_name", userModel.getUserName());
        params.put("user_role", String.valueOf(userModel.getUserType().getType()));

        return liveApiService.deleteHomework(params)
                .map(body -> body.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 绑定手机号
     */
    public Observable<Boolean> bindPhoneNumber(String roomId, String phoneNumber) {
        // The request goes through liveApiService.sendReward. The result is true only when
        // data.succ equals 1; any other number gives false, and a missing member gives onError.
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("phone_number", phoneNumber);
        return liveApiService.sendReward(params)
                .map(result -> result.data.get("succ").getAsInt() == 1)
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<LPStudyRoomQuestionModel> getStudyRoomQuestion(String token, String roomId, String studentNumber) {
        Map<String, String> params = new HashMap<>();
        // The token argument fills room_id and roomId fills token.
        params.put("room_id", token);
        params.put("token", roomId);
        params.put("student_number", studentNumber);
        // RxJava 2 does not allow map to return null. When data is absent, the code returns a
        // placeholder whose id is -1, so callers should check for that id instead of expecting
        // null.
        return liveApiService.getQuestionNotAnswer(params).map(result -> {
            if (result.data == null) {
                LPStudyRoomQuestionModel studyRoomQuestion = new LPStudyRoomQuestionModel();
                studyRoomQuestion.setId("-1");
                return studyRoomQuestion;
            }
            return result.data;
        }).compose(LPRxUtils.observableIO2Main());

    }

    /**
     * The caller builds the whole parameter map, and this method only unwraps data and applies the
     * thread transformer.
     */
    public Observable<LPResDownloadBackModel> downloadHomework(Map<String, String> params) {
        return liveApiService.downloadHomework(params).map(r -> r.data).compose(LPRxUtils.observableIO2Main());
    }

    public Observable<RobRedPacketModel> grabRedPacket(long roomId, String token, int redId, JsonObject userModel) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("red_package_id", String.valueOf(redId));
        // The user JSON object is sent as its serialized string in a single user form field.
        params.put("user", String.valueOf(userModel.toString()));
        return liveApiService.addPackageRecord(params).map(r -> r.data).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Calls liveApiService.deleteVideo and emits true only when the returned video_id equals fid.
     * Example: fid a1 and video_id a1 give true, and video_id b2 gives false.
     */
    public Observable<Boolean> checkVideoExists(String roomId, String token, String userId, String fid) {
        Map<String, String> param = new HashMap<>();
        param.put("room_id", roomId);
        param.put("token", token);
        param.put("fid", fid);
        param.put("uid", userId);
        return liveApiService.deleteVideo(param).map(r -> r.data)
                .map(jsonObject -> fid.equals(jsonObject.get("video_id").getAsString())).compose(LPRxUtils.observableIO2Main());
    }

    public Observable<PublishRedPacketModel> createRedPacket(LPReqRedPacketModel reqRedPacketModel) {
        // The request model is flattened to form fields, and the created packet model is returned
        // from data.
        Map<String, String> params = LPJsonUtils.convertRequestJsonToMap(reqRedPacketModel);
        return liveApiService.createRedPacket(params).map(r -> r.data).compose(LPRxUtils.observableIO2Main());
    }

    public Observable<LPStudyReportInfo> getStudyReportInfo(String reportNo) {
        Map<String, String> params = new HashMap<>();
        params.put("report_no", reportNo);
        // Goes down data.report.report_data.room_img and parses only that innermost object into
        // the model.
        return liveApiService.getStudyReportInfo(params).map(r -> r.data.get("report")).map(r -> {
            JsonElement reportElement = r.getAsJsonObject().get("report_data");
            JsonElement imgElement = reportElement.getAsJsonObject().get("room_img");
            LPStudyReportInfo model = LPJsonUtils.gson.fromJson(imgElement, LPStudyReportInfo.class);
            // whiteboard_url is read from the report object, a sibling of report_data. When it is
            // absent, whiteboardUrl keeps whatever value Gson left in the parsed model.
            JsonElement whiteboardElement = r.getAsJsonObject().get("whiteboard_url");
            if (whiteboardElement != null) {
                model.whiteboardUrl = whiteboardElement.getAsString();
            }
            return model;
        }).compose(LPRxUtils.observableIO2Main());
    }


    public Observable<JsonObject> getPackageRankList(long roomId, String token, int redPacketId, String partnerId) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("red_package_id", String.valueOf(redPacketId));
        // partnerId is already a String, so String.valueOf changes only a null value, which it
        // turns into the text null.
        params.put("partner_id", String.valueOf(partnerId));
        return liveApiService.getPackageRankList(params)
                .map(r -> r.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<List<LPQuizModel>> getQuizList(String userNumber, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        // Returns the list held in data.quizModelList without copying it.
        return liveApiService.getQuizList(params)
                .map(result -> result.data.quizModelList)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 保存随堂测验
     */
    public Observable<String> saveQuiz(String userNumber, long roomId, String token, LPQuizModel quizModel) {
        Map<String, String> params = new HashMap<>();

        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        // The whole quiz model is serialized to a JSON string in the single quiz field. The saved
        // quiz's id comes back from data.quiz_id as a string.
        params.put("quiz", LPJsonUtils.toString(quizModel));

        return liveApiService.saveQuiz(params)
                .map(result -> result.data.get("quiz_id").getAsString())
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<Boolean> deleteQuiz(String userNumber, long quizId, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        // Maps success to true. Failures arrive only through onError.
        return liveApiService.deleteQuiz(params)
                .map(result -> true)
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<Boolean> importQuizExcel(String filePath, String userNumber, long roomId, String token) {
        File targetFile = new File(filePath);
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        // The spreadsheet part is typed multipart/form-data rather than the stream type the other
        // uploads use.
        MediaType type = MediaType.parse("multipart/form-data");
        RequestBody requestBody = OkHttpHelper.createMultiRequestBody(params, "attachment", targetFile, type);
        return liveApiService.importQuizExcel(requestBody)
                .map(result -> true)
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<String> getQuizExportUrl(String userNumber, long quizId,
                                               LPConstants.LPExamQuizType quizType, long roomId, String token) {
        // Sends the same fields as getQuizDetail. The result is the downloadUrl of the parsed
        // data.
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("type", String.valueOf(quizType.getType()));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return liveApiService.getQuizExportUrl(params)
                .map(result -> result.data.downloadUrl)
                .compose(LPRxUtils.observableIO2Main());
    }

    public void setDualTeacher(boolean isDualTeacher) {
        // Stores 1 for true and 0 for false. quickEnterRoom sends the stored value, so this must
        // run before that call to take effect.
        dualTeacher = isDualTeacher ? 1 : 0;
    }

    public Observable<Boolean> saveAwardContact(LPReqLotteryResultModel lotteryResultModel) {
        // Any successful response maps to true, and the flattened lottery model is the whole
        // request.
        return liveApiService.saveAwardContact(LPJsonUtils.convertRequestJsonToMap(lotteryResultModel))
                .map(r -> true)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取商品列表的接口，可指定page
     *
     * @param roomId 房间号
     * @param page   需要获取的页数
     * @return 该页真实的page和商品列表数据
     */
    public Observable<LPResSellProductModel> getRoomGoodsList(String roomId, @Nullable String query, int... page) {
        // The page varargs are read by position: the first value is page, the second is page_size,
        // and any later values are ignored. Example: passing 2 and 20 sends page=2 and
        // page_size=20, while passing nothing sends neither. A null query is left out, but an
        // empty query is sent.
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        if (query != null) {
            map.put("query", query);
        }
        if (page.length > 0) {
            map.put("page", String.valueOf(page[0]));
        }
        if (page.length > 1) {
            map.put("page_size", String.valueOf(page[1]));
        }
        return liveApiService.getRoomGoodsList(map)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * The fields are filled from the arguments in a shifted order: roomId fills token, token fills
     * partner_id, and partnerId fills room_id. Callers must pass values to match.
     */
    public Observable<LPLiveProductModel> getRoomGoodInfo(String roomId, String token, String partnerId, String goodId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", roomId);
        map.put("partner_id", token);
        map.put("room_id", partnerId);
        map.put("good_id", goodId);
        return liveApiService.getRoomGoodInfo(map)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取帐号余额
     */
    public Observable<Integer> getUserAccount(String userToken) {
        // Returns data.money as an int. A missing member becomes onError.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", userToken);
        return liveApiService.getUserAccount(params)
                .map(result -> result.data.get("money").getAsInt())
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取支付参数
     */
    public Observable<LPRechargeParamsModel> startRecharge(LPReqStartRechargeModel request) {
        // The flattened request is sent to chargeReward, and the payment parameters are returned
        // as the parsed data model.
        Map<String, String> params = LPJsonUtils.convertRequestJsonToMap(request);
        return liveApiService.chargeReward(params)
                .map(body -> body.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 发送打赏
     */
    public Observable<LPRewardResultModel> createRewardOrder(String roomId, String userId, String userName, LPRewardModel rewardModel) {
        // Booleans in the reward model are sent as 1 or 0, and the model's own token goes in the
        // user_token field.
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("user_number", userId);
        params.put("user_name", userName);
        params.put("reward_name", rewardModel.rewardName);
        params.put("money", String.valueOf(rewardModel.money));
        params.put("type", String.valueOf(rewardModel.type));
        params.put("custom_img", rewardModel.customImg);
        params.put("special_effects", String.valueOf(rewardModel.specialEffects ? 1 : 0));
        params.put("is_float", String.valueOf(rewardModel.isFloat ? 1 : 0));
        params.put("user_token", rewardModel.token);
        return liveApiService.createRewardOrder(params)
                .map(result -> {
                    JsonObject json = result.data;
                    // A missing code becomes an empty string. is_config_change counts as true only
                    // when it is present and equals 1, so an absent member means false.
                    String code = json.get("code") == null ? "" : json.get("code").getAsString();
                    boolean isConfigChange = json.get("is_config_change") != null && json.get("is_config_change").getAsInt() == 1;
                    return new LPRewardResultModel(code, isConfigChange);
                })
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取支付状态
     */
    public Observable<Boolean> getPayStatus(String code, String userToken) {
        // true only when data.pay_success equals 1. Each subscription asks for the status once.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("user_token", userToken);
        return liveApiService.getPayStatus(params)
                .map(result -> result.data.get("pay_success").getAsInt() == 1)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 获取进入房间的链接
     *
     * @param roomId 房间ID
     * @param token  房间token
     * @param uid    需要替换的uid
     * @return 进入房间链接
     */
    public Observable<String> getRoomEnterUrl(long roomId, String token, String uid, int mediaType, int role) {
        // The replace_* fields carry the user number, media type and role to put in the link.
        // user_avatar is always sent empty, and enter_type is fixed at 1.
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("token", token);
        map.put("replace_user_number", uid);
        map.put("replace_media_type", String.valueOf(mediaType));
        map.put("replace_user_role", String.valueOf(role));
        map.put("user_avatar", "");
        map.put("enter_type", "1");
        // The domain prefix and suffix fields are read from LiveSDK's static settings when this
        // method runs, not when the observable is subscribed.
        map.put("private_domain_prefix", LiveSDK.customEnvironmentPrefix);
        map.put("private_domain_suffix", LiveSDK.customEnvironmentSuffix);
        map.put("api_domain_prefix", LiveSDK.customAPIPrefix);
        return liveApiService.getRoomEnterUrl(map)
                .map(result -> {
                    JsonObject data = result.data;
                    return data.has("enter_url") ? data.get("enter_url").getAsString() : "";
                })
                .compose(LPRxUtils.observableIO2Main());
    }

    public Observable<LPStudyRoomNote> getSelfStudyTip(long roomId, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("token", token);
        // Only the data.tip object is parsed. Other members of data are dropped.
        return liveApiService.getSelfStudyTip(map)
                .map(body -> LPJsonUtils.parseJsonObject(body.data.getAsJsonObject("tip"), LPStudyRoomNote.class))
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * isAdmin chooses whether the admin or the teacher sub-object of data is parsed. The chosen
     * member must be present.
     */
    public Observable<LPStudyReEnterInfo> getEntranceInfo(long roomId, boolean isAdmin) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        return liveApiService.getEntranceInfo(map)
                .map(body -> LPJsonUtils.parseJsonObject(isAdmin ? body.data.get("admin").getAsJsonObject() :
                        body.data.get("teacher").getAsJsonObject(), LPStudyReEnterInfo.class))
                .compose(LPRxUtils.observableIO2Main());
    }


    /**
     * url is passed to fetchUrl instead of using the base URL. The Void result carries no body, so
     * only completion or an error is meaningful.
     */
    public Observable<Void> sendSdkReport(String url, LPSDKReportModel params) {
        Map<String, String> paramsMap = LPJsonUtils.convertRequestJsonToMap(params);
        return liveApiService.fetchUrl(url, paramsMap).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * The token argument fills room_id and roomId fills token. The map holds Object values so the
     * same fields can go into either a multipart or a form-encoded body.
     */
    public Observable<Boolean> storeQuestion(String token, String roomId, String studentName, String studentNumber, List<String> images, String content, List<String> attachments) {
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", token);
        params.put("token", roomId);
        params.put("student_number", studentNumber);
        params.put("question_content", content);
        params.put("student_name", studentName);
        // Each image string becomes an indexed field. Example: two images give pic[0] and pic[1].
        if (images != null && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                params.put("pic[" + i + "]", images.get(i));
            }
        }

        RequestBody requestBody;
        // With any attachment, the body is multipart and each file goes under attachment[i] with
        // the stream type, so the index is in the part name. Without attachments, a form-encoded
        // body is sent instead.
        if (attachments != null && !attachments.isEmpty()) {
            ConcurrentHashMap<String, File> files = new ConcurrentHashMap<>();
            HashMap<String, MediaType> mediaTypeMap = new HashMap<>();
            for (int i = 0; i < attachments.size(); i++) {
                String key = "attachment[" + i + "]";
                files.put(key, new File(attachments.get(i)));
                mediaTypeMap.put(key, OkHttpHelper.MEDIA_TYPE_STREAM);
            }
            requestBody = OkHttpHelper.createWithMultiForm(params, files, mediaTypeMap);
        } else {
            requestBody = OkHttpHelper.createWithFormEncode(params);
        }
        return liveApiService.storeQuestion(requestBody)
                .map(r -> true).compose(LPRxUtils.observableIO2Main());
    }


    /**
     * The token argument fills room_id and roomId fills token. The list in data is returned as it
     * is.
     */
    public Observable<List<LPStudyRoomQuestionModel>> getQuestionAndAnswerList(String token, String roomId, String studentNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", token);
        params.put("token", roomId);
        params.put("student_number", studentNumber);
        return liveApiService.getQuestionAndAnswerList(params)
                .map(r -> r.data).compose(LPRxUtils.observableIO2Main());
    }

    /**
     * The role is sent as its decimal string, and each entry of data.list becomes one reply
     * string.
     */
    public Observable<List<String>> getChatQuickReplyList(String roomId, int role) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("role", String.valueOf(role));
        return liveApiService.getChatQuickReplyList(params)
                .map(r -> {
                    ArrayList<String> list = new ArrayList<>();
                    JsonArray jsonArray = r.data.getAsJsonArray("list");
                    for (JsonElement jsonElement : jsonArray) {
                        // A JSON string element is read as its unescaped text, so the element "ok"
                        // becomes ok. Other elements keep their old form with quotes stripped.
                        list.add(jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : jsonElement.toString().replace("\"", ""));
                    }
                    return list;
                })
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 举报
     */
    public Observable<Boolean> roomChatReport(List<String> temp, String partnerId, String apiDomain, IUserModel senderModel, IMessageModel messageModel) {
        // The reasons in temp are joined with a full-width comma and no trailing separator.
        // Example: a and b give a，b. An empty list sends an empty reason.
        Map<String, String> params = new HashMap<>(16);
        StringBuilder reason = new StringBuilder();
        for (int i = 0; i < temp.size(); i++) {
            String str = temp.get(i);
            reason.append(str);
            if (i < temp.size() - 1) {
                reason.append("，");
            }
        }

        params.put("partner_id", partnerId);

        // The apiDomain argument is what fills the room_id field.
        params.put("room_id", apiDomain);
        params.put("message", messageModel.getContent());
        params.put("sender", messageModel.getFrom().getNumber());
        params.put("sender_nickname", messageModel.getFrom().getName());
        params.put("sender_avatar", messageModel.getFrom().getAvatar());
        params.put("reporter", senderModel.getNumber());
        // Formats the message time with the shared dateFormat field. type is 2 for image messages
        // and 1 for every other message type.
        params.put("send_time", dateFormat.format(messageModel.getTime()));
        params.put("type", (messageModel.getMessageType() == LPConstants.MessageType.Image ? "2" : "1"));
        params.put("reason", reason.toString());

        return liveApiService.roomChatReport(params)
                .map(r -> true)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * A null or empty list sends nothing and returns an observable that just completes. Unlike
     * most methods, this one does not apply observableIO2Main; it only subscribes on
     * Schedulers.io, so results are not moved to the main thread.
     */
    public Observable<LPShortResult<Object>> uploadLogs(List<String> files) {
        if (files != null && files.size() > 0) {
            Map<String, String> params = new HashMap<>();
            long timeStamp = System.currentTimeMillis();
            params.put("ts", String.valueOf(timeStamp));
            // ts and the MD5 token are both built from the same timeStamp value, so they must stay
            // paired. Reading the clock twice would make them disagree.
            params.put("token", MD5Utils.getMD5("LOG_UPLOAD_SALT_PLACEHOLDER-" + timeStamp));
            params.put("client", "android");
            // The upload endpoint is chosen by deploy type: Product uses one endpoint and every
            // other type uses the other. postToUrl sends to it instead of the base URL.
            String appUploadUrl = LiveSDK.getDeployType() == LPConstants.LPDeployType.Product ? "https://log-upload.sdk-vendor.example/upload.php" : "https://test-log-upload.sdk-vendor.example/upload.php";
            List<File> fileList = new ArrayList<>();
            List<MediaType> typeList = new ArrayList<>();

            // Each path becomes a File with the stream media type, so both lists stay the same
            // length and line up by index for batchUploadFileForm.
            for (String file : files) {
                fileList.add(new File(file));
                typeList.add(OkHttpHelper.MEDIA_TYPE_STREAM);

            }
            RequestBody requestBody = OkHttpHelper.batchUploadFileForm(params, "file", fileList, typeList);
            return liveApiService.postToUrl(appUploadUrl, requestBody)
                    .subscribeOn(Schedulers.io());
        }
        return Observable.empty();
    }

    public void uploadDeviceInfo(LPReqDeviceInfoModel reqDeviceInfo) {
        // The request model is flattened to form fields before sending.
        Map<String, String> params = LPJsonUtils.convertRequestJsonToMap(reqDeviceInfo);
        Observable<Void> lpShortResultObservable = liveApiService.uploadDeviceInfo(params).compose(LPRxUtils.observableIO2Main());
        // Fire-and-forget: the result is not observed, and errors are consumed and ignored.
        lpShortResultObservable.subscribe(ignored -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Sends the room, user and token fields. The type argument on map lets the raw List from
     * parseBranchHallList fit the declared return type.
     */
    public Observable<List<LPBranchHallListInfo>> getRoomBranchHallInfo(String roomId, String userName, String userNumber, String userAvatar, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("user_name", userName);
        params.put("user_number", userNumber);
        params.put("user_avatar", userAvatar);
        params.put("token", token);
        return liveApiService
                .getRoomBranchHallInfo(params)
                .<List<LPBranchHallListInfo>>map(this::parseBranchHallList)
                .compose(LPRxUtils.observableIO2Main());
    }


    /**
     * The list is under data.data, a nested data member inside the envelope's data. The TypeToken
     * keeps the element type so Gson builds LPBranchHallListInfo objects rather than generic maps.
     */
    private List parseBranchHallList(LPShortResult<JsonObject> response) throws Exception {
        JsonArray asJsonArray = response.data.get("data").getAsJsonArray();
        return LPJsonUtils.gson.fromJson(asJsonArray, new TypeToken<List<LPBranchHallListInfo>>() {
        }.getType());
    }


    /**
     * 获取图文直播列表
     *
     * @param roomId 房间号
     * @param token  token
     * @param page   页码
     * @return Observable<LPGraphicLiveDataModel>
     */
    public Observable<LPGraphicLiveDataModel> getGraphicLiveList(String roomId, String token, int page) {
        // page is sent only when it is greater than 0. Zero or a negative value leaves the field
        // out and lets the server pick the page.
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("token", token);
        if (page > 0) {
            map.put("page", String.valueOf(page));
        }
        return liveApiService.getGraphicLiveList(map)
                .map(result -> result.data)
                .compose(LPRxUtils.observableIO2Main());

    }
}
