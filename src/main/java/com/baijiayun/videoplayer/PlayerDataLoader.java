/*
 * Wraps a Retrofit API for the player: the constructor builds the HTTP client and picks the base
 * URL from SDK settings, and most request methods send a form map and map the reply wrapper to its
 * data field. loadFileData reads the last 112 bytes of a local or remote media file, derives an
 * AES key from the file size and decrypts that trailer; it writes the key, fileSize and tailBytes
 * fields, so calls on one instance share them. downloadFileOnce is the blocking step that
 * downloadWithRetry, downloadSignalFiles and downloadChatJson build on, and uploadIjkLog renames,
 * annotates, uploads and deletes a player log.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.HostConfig;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.GlobalExceptionInterceptor;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBEv2FileData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.util.FileUtils;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class PlayerDataLoader {
    /**
     * Written by loadFileData: the MD5 bytes of the decimal string of fileSize minus 112, reversed
     * in place, used as the AES key for the trailer.
     */
    public byte[] key;
    public final APIService apiService;
    /**
     * Total size of the file last passed to loadFileData, from the Content-Range total for remote
     * files or File.length for local ones.
     */
    public long fileSize;
    /**
     * Raw trailer bytes; stays null when the remote fetch fails, which makes loadFileData return
     * null.
     */
    public byte[] tailBytes;
    /**
     * Monitor on which loadFileData's caller waits for the background range request to finish.
     */
    public final Object lock = new Object();
    /**
     * Sent unchanged as is_download by getRoomInfo, so set it before calling that; defaults to 0.
     */
    public int downloadFlag;
    /**
     * Reused together with date by each uploadIjkLog call to stamp the renamed log with the local
     * time, such as 14:05:09.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public final Date date = new Date();
    public PlayerDataLoader() {
        // An empty user agent is passed on to HeaderInterceptor.
        this("");
    }
    public PlayerDataLoader(String userAgent) {
        OkHttpClient.Builder builder;
        // Must run before the Retrofit build below, which reads HOSTS_WEB for the base URL.
        configureHostUrls();
        builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            // In develop mode request and response bodies are logged in full.
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        // This second logging interceptor keeps the library's default level, which logs nothing.
        builder.addInterceptor(new HttpLoggingInterceptor());
        builder.addInterceptor(new GlobalExceptionInterceptor());
        builder.addInterceptor(new HeaderInterceptor(userAgent));
        // DEPLOY_TYPE's type indexes the three-entry HOSTS_WEB array, so it must be 0, 1 or 2; the
        // empty-response adapter is registered ahead of the RxJava adapter, so Retrofit consults
        // it first.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HostConfig.HOSTS_WEB[BJYPlayerSDK.DEPLOY_TYPE.getType()])
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(builder.build()).build();
        apiService = retrofit.create(APIService.class);
    }

    /**
     * Rebuilds the three base URLs, one per deploy type, from the SDK's prefix, infix, custom
     * domain and suffix, falling back to the built-in host when the suffix is empty. Only the www
     * prefix or the at infix get distinct test- and beta- variants; any other value fills all
     * three slots with the same URL.
     */
    public static void configureHostUrls() {
        String host = TextUtils.isEmpty(BJYPlayerSDK.customEnvironmentSuffix) ? "player-cloud.example" : BJYPlayerSDK.customEnvironmentSuffix;
        if (TextUtils.isEmpty(BJYPlayerSDK.CUSTOM_DOMAIN)) {
            if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat("test-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host),
                        "https://".concat("beta-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host)
                };
            } else {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(host)
                };
            }
        } else {
            if ("at".equals(BJYPlayerSDK.customEnvironmentInfix)) {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".test-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".beta-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host)
                };
            } else {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(host)
                };
            }
        }
    }

    public Observable<VideoQuizListModel> getVideoQuizList(String videoUnique, String userNumber, String token) {
        Map<String, String> body = new HashMap<>();
        body.put("token", token);
        body.put("user_number", userNumber);
        body.put("video_unique", videoUnique);
        return apiService.getVideoQuizList(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Requests outlines for the comma-separated requestedFids and pads the reply so every
     * requested id has an entry: ids the server left out are appended in request order as
     * placeholder outlines carrying only the id. Example: requestedFids a,b with a reply holding
     * only a yields a followed by a placeholder for b.
     */
    public Observable<List<RoomOutlineListBean.RoomOutlineData>> getRoomOutline2(long roomId, String token, String requestedFids) {
        Map<String, String> body = new HashMap<>();
        body.put("room_id", String.valueOf(roomId));
        body.put("token", token);
        body.put("fids", requestedFids);
        return apiService.getRoomOutline(body)
                .map(fetcher -> {
                    List<RoomOutlineListBean.RoomOutlineData> returnedList = fetcher.data.getRoomOutline();
                    // Ids are not trimmed, so a, b looks for " b". Because the list grows inside
                    // the loop, a repeated missing id such as b,b is added only once.
                    String[] fids = requestedFids.split(",");
                    for (String fid1 : fids) {
                        boolean contains = false;
                        for (RoomOutlineListBean.RoomOutlineData outline : returnedList) {
                            if (TextUtils.equals(outline.getDocId(), fid1)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            returnedList.add(new RoomOutlineListBean.RoomOutlineData(fid1));
                        }
                    }
                    return returnedList;
                })
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Blocks the calling thread until the trailer is read, then returns it decrypted as an
     * ISO-8859-1 string with the file size, or null when the bytes cannot be read or decryption
     * yields null. Paths starting with http are read by an HTTP range request; anything else is
     * read as a local file.
     */
    @Nullable
    public PBEv2FileData loadFileData(String path) {
        if (path.startsWith("http")) {
            // Cleared first so a failed request leaves it null and the check after the wait
            // returns null instead of reusing an earlier file's bytes.
            tailBytes = null;
            // One-element array so the anonymous observer can set a flag that the waiting thread
            // reads under the lock.
            final boolean[] finished = {false};
            // The Call is created on the caller's thread but executed in onNext on an IO thread;
            // the range bytes=-112 asks for only the last 112 bytes.
            Observable
                    .just(apiService.getXorSourceData(path, "bytes=-112"))
                    .observeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<Call<ResponseBody>>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(Call<ResponseBody> call) {
                            try {
                                Response<ResponseBody> response = call.execute();
                                // Content-Range looks like bytes 888-999/1000: the part after the
                                // last slash is the total size, so fileSize becomes 1000 and the
                                // key string becomes 888, the trailer's offset.
                                List<String> length = ((Map<String, List<String>>) response.headers().toMultimap()).get("Content-Range");
                                String value = "";
                                // If the header is absent or has no slash, value stays empty and
                                // fileSize keeps its earlier value.
                                if (length != null && !length.isEmpty()) {
                                    String[] split = length.get(0).split("/");
                                    if (split.length > 1) {
                                        fileSize = Long.parseLong(split[split.length - 1]);
                                        value = String.valueOf(fileSize - 112);
                                    }
                                }
                                key = VideoPlayerUtils.md5WithByte(value);
                                VideoPlayerUtils.reverse(key);

                                tailBytes = Objects.requireNonNull(response.body()).bytes();
                            } catch (IOException | RuntimeException e) {
                                e.printStackTrace();
                            } finally {
                                synchronized (lock) {
                                    finished[0] = true;
                                    lock.notifyAll();
                                    dispose();
                                }
                            }
                        }
                    });
            try {
                synchronized (lock) {
                    // The loop re-checks after each wake-up or 3 s timeout and keeps waiting, so
                    // there is no overall timeout; only completion or an interrupt ends it.
                    while (!finished[0]) {
                        lock.wait(3000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        } else {
            File file = new File(path);
            // Example: a 1000-byte file gives fileSize 1000 and the key string 888.
            key = VideoPlayerUtils.md5WithByte(String.valueOf((fileSize = file.length()) - 112));
            VideoPlayerUtils.reverse(key);
            tailBytes = new byte[112];
            // A missing file fails to open, and a file shorter than 112 bytes gives a negative
            // seek or an early end; each IOException returns null.
            try (RandomAccessFile r = new RandomAccessFile(file, "r")) {
                r.seek(file.length() - 112);
                r.readFully(tailBytes, 0, 112);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        if (tailBytes == null) {
            return null;
        }
        // Decryption uses the key derived by whichever branch ran above.
        byte[] decrypt = VideoPlayerUtils.aesDecrypt(key, tailBytes);
        if (decrypt != null) {
            return new PBEv2FileData(VideoPlayerUtils.getChars(decrypt, StandardCharsets.ISO_8859_1), fileSize);
        }
        return null;
    }

    public void setDownloadFlag(int flag) {
        this.downloadFlag = flag;
    }


    public Observable<String> saveVideoQuizAnswer(VideoQuizAnswerModel answerModel) {
        // The answer model's fields become the form map.
        Map<String, String> body = PBJsonUtils.convertRequestJsonToMap(answerModel);
        return apiService.saveVideoQuizAnswer(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 下载离线缓存的资料
     *
     * @param subPlan 包含资料url的对象
     * @param dir     资料要保存的目录
     * @return Observable<File> 返回资料的本地路径
     */
    public Observable<File> downloadSignalFiles(PBRoomData.PBSignal subPlan, File dir) {
        // Downloads the main and user signal files of a plan into dir and emits the main file. The
        // main file is the all entry unless command has a URL and chat holds at least one entry,
        // in which case command is used. Each local name is the MD5 hex of its URL, so a URL
        // always maps to the same file in dir and a new download overwrites it. Chat entries only
        // get their local paths here; this method downloads none of them.
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> em) throws Exception {
                PBRoomData.FileUrl main = subPlan.all;
                PBRoomData.FileUrl usr = subPlan.user;
                PBRoomData.FileUrl cmd = subPlan.command;
                if (cmd != null && !TextUtils.isEmpty(cmd.url)) {
                    if (subPlan.chat != null && subPlan.chat.length > 0) {
                        main = subPlan.command;
                    }
                }
                main.localFile = new File(dir, PBUtils.md5Hex(main.url));
                if (usr != null) {
                    usr.localFile = new File(dir, PBUtils.md5Hex(usr.url));
                }
                if (subPlan.chat != null) {
                    for (PBRoomData.FileUrl fileUrl : subPlan.chat) {
                        fileUrl.localFile = new File(dir, PBUtils.md5Hex(fileUrl.url));
                    }
                }
                LPError error;
                BJLog.d("PlayerDataLoader", "download " + main.url);
                // The user file is downloaded even after the main file failed; the main file's
                // error takes precedence over the user one, and any error is emitted instead of
                // the file.
                error = downloadWithRetry(main.url, main.localFile);
                if (usr != null) {
                    BJLog.d("PlayerDataLoader", "download " + usr.url);
                    LPError usrError = downloadWithRetry(usr.url, usr.localFile);
                    if (error == null) {
                        error = usrError;
                    }
                }
                if (error != null) {
                    LPRxUtils.onError(em, error);
                } else {
                    em.onNext(main.localFile);
                }
                BJLog.d("PlayerDataLoader", "done " + main.url);
            }
        });
    }

    /**
     * Makes up to four attempts, one plus three retries, back to back with no delay, and returns
     * null on the first success or the last attempt's error.
     */
    public final LPError downloadWithRetry(String url, File target) {
        LPError error = downloadFileOnce(url, target);
        for (int i = 0; error != null && i < 3; i++) {
            error = downloadFileOnce(url, target);
        }
        return error;
    }

    /**
     * 下载离线聊天
     *
     * @param item 包含下载链接和本地路径的对象
     * @return Observable<FileDownloadItem> 下载成功后返回该对象
     */
    public Observable<FileDownloadItem> downloadChatJson(FileDownloadItem item) {
        // Downloads item.url into item.localFile with the same four-attempt loop as
        // downloadWithRetry, then emits the item and completes. An empty URL skips the download
        // and emits the item at once.
        return Observable.create(new ObservableOnSubscribe<FileDownloadItem>() {
            @Override
            public void subscribe(ObservableEmitter<FileDownloadItem> em) throws Exception {
                if (TextUtils.isEmpty(item.url)) {
                    em.onNext(item);
                    return;
                }
                BJLog.d("PlayerDataLoader", "download chat.json " + item.url);
                LPError error = downloadFileOnce(item.url, item.localFile);
                for (int i = 0; error != null && i < 3; i++) {
                    error = downloadFileOnce(item.url, item.localFile);
                }
                if (error != null) {
                    BJLog.e("PlayerDataLoader", "error " + error.getMessage());
                    LPRxUtils.onError(em, error);
                } else {
                    BJLog.d("PlayerDataLoader", "done download chat.json " + item.url);
                    em.onNext(item);
                    em.onComplete();
                }
            }
        });
    }

    public Observable<ExpressionData> getExpressionData(String classId) {
        Map<String, String> body = new HashMap<>();
        body.put("class_id", classId);
        return apiService.getEmojiInfoObservable(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 拉取课程信息
     */
    public Observable<PBRoomData> getRoomInfo(String classId, long sessionId, int version, String token) {
        // A negative sessionId or version leaves its key out of the request, so sessionId -1 sends
        // no session_id; the other fields are fixed values plus the encryption setting and
        // downloadFlag.
        HashMap<String, String> body = new HashMap<>();
        body.put("class_id", classId);
        if (sessionId >= 0) {
            body.put("session_id", String.valueOf(sessionId));
        }
        body.put("token", token);
        if (version >= 0) {
            body.put("version", String.valueOf(version));
        }
        body.put("type", String.valueOf(1));
        body.put("skip_verify", String.valueOf(1));
        body.put("ver", String.valueOf(3));
        body.put("use_encrypt", BJYPlayerSDK.IS_ENCRYPT ? "1" : "0");
        body.put("client_type", "android");
        body.put("is_download", String.valueOf(downloadFlag));
        body.put("supports_https", "1");
        return apiService.getLoadRoomInfoObservable(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 拉取点播信息
     */
    public Observable<VideoItem> getVideoInfo(long itemId, String token, String keyToken) {
        // access_key is sent only for a non-empty keyToken; supports_format lists the accepted
        // formats as one comma-separated string.
        Map<String, String> body = new HashMap<>();
        body.put("vid", String.valueOf(itemId));
        body.put("client_type", "android");
        body.put("token", token);
        body.put("supports_format", "ev2, ev1, flv, mp4");
        body.put("ver", "4");
        body.put("use_encrypt", BJYPlayerSDK.IS_ENCRYPT ? "1" : "0");
        if (!TextUtils.isEmpty(keyToken)) {
            body.put("access_key", keyToken);
        }
        body.put("supports_https", "1");
        return apiService.getLoadVideoInfoObservable(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 点播信息 拉取云录制的视频信息
     */
    public Observable<CloudVideoItem> getCloudVideoItem(String classId, String fileId, String token) {
        HashMap<String, String> body = new HashMap<>();
        body.put("fid", fileId);
        body.put("room_id", classId);
        body.put("token", token);
        // The reply's data object must hold a video_info object, which is parsed into
        // CloudVideoItem.
        return apiService.getCloudVideoItem(body)
                .map(fetcher -> PBJsonUtils.parseJsonObject(fetcher.data.get("video_info").getAsJsonObject(), CloudVideoItem.class))
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * 拉取混合回放信息
     */
    public Observable<PBMixedInfoModel> getPBMixedInfo(String courseId, String token) {
        HashMap<String, String> body = new HashMap<>();
        body.put("id", courseId);
        body.put("token", token);
        return apiService.getPBMixedInfoObservable(body)
                .map(fetcher -> fetcher.data)
                .compose(LPRxUtils.observableIO2Main());
    }

    /**
     * Renames the log file ijk_-10000 in the app's files dir to a time-stamped name, prepends
     * device, system, network and video id lines, uploads it as the multipart part named file with
     * signed headers, and deletes it on success. If the rename fails, for example because no log
     * exists, an LPError with code -70 is emitted instead.
     */
    public Observable<String> uploadIjkLog(Context context, String partnerId, String userId, String namePrefix) {

        Map<String, String> headers = new HashMap<>();
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = String.valueOf(currentTimeMillis);
        headers.put("ts", timestamp);
        // The token header is the MD5 of the salt joined to the same timestamp sent as ts, so both
        // come from one reading of the clock.
        headers.put("token", VideoPlayerUtils.md5("YOUR_LOG_UPLOAD_SALT-" + timestamp));
        headers.put("client", "android");
        headers.put("type", "ijk");
//        自定义参数
        headers.put("partner_id", partnerId);
        headers.put("user_id", userId);

//        重命名
        date.setTime(currentTimeMillis);
        String currentHHMMSS = timeFormat.format(date);
        File dir = context.getFilesDir();
        File source = new File(dir, "ijk_-10000");
        // With the HH:mm:ss format, a log renamed at 14:05:09 becomes ijk_-10000_14:05:09.txt.
        String ijkLogFileName = "ijk_-10000_" + currentHHMMSS + ".txt";
        File des = new File(dir, ijkLogFileName);
        // Also registers the file for deletion at JVM exit, so it is removed even if the success
        // path below never runs.
        des.deleteOnExit();
        boolean b = source.renameTo(des);
        if (b) {
            BJLog.d("PlayerDataLoader", "文件名：" + ijkLogFileName);

            //在文件开头插入设备信息
            String info = "phone_model:" + VideoPlayerUtils.getDeviceName() +
                    "\nsystem_version:" + "Android " + Build.VERSION.RELEASE +
                    "\nnetwork_type:" + VideoPlayerUtils.getAPNType(context) +
                    "\nvideo_id:" + namePrefix + "\n\n";


            try {
                // A failed insert is only logged; the file is then uploaded without the header
                // lines.
                FileUtils.insert(des.getAbsolutePath(), 0, info);
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), des);
            //上传
            Map<String, RequestBody> upMap = new HashMap<>();
            upMap.put("file", body);
            return apiService.uploadIjkLog("https://log-upload.player-cloud.example/upload.php", headers, upMap)
                    .flatMap(body1 -> Observable.create((ObservableOnSubscribe<String>) e -> {
                        boolean delete = source.delete();
                        boolean delete1 = des.delete();
                        BJLog.d("PlayerDataLoader", "delete:" + delete + "---" + delete1);
                        e.onNext("");
                    }))
                    .compose(LPRxUtils.observableIO2Main());
        } else {
            BJLog.e("PlayerDataLoader", "upload ijk log fail");
            return Observable.create(e -> LPRxUtils.onError(e, new LPError(-70, "upload ijk log fail")));
        }
    }

    /**
     * Downloads url into target synchronously on the calling thread and returns null on success or
     * an LPError with code -69 wrapping any exception, including a null body. Each read moves up
     * to 200 KiB into the sink's buffer and emitCompleteSegments writes out full segments, so
     * memory stays bounded; the remainder is written when the sink is closed in finally. Okio.sink
     * truncates target, so a retry overwrites any partial file.
     */
    public LPError downloadFileOnce(String url, File target) {
        Call<ResponseBody> call = apiService.downloadFile(url);
        Source source = null;
        BufferedSink sink = null;
        try {
            ResponseBody responseBody = call.execute().body();
            sink = Okio.buffer(Okio.sink(target));
            Buffer buffer = sink.buffer();
            source = responseBody.source();
            while (source.read(buffer, 200 * 1024) != -1) {
                sink.emitCompleteSegments();
            }
            return null;
        } catch (Exception e) {
            return new LPError(-69, e);
        } finally {
            PBUtils.closeQuietly(source);
            PBUtils.closeQuietly(sink);
        }
    }
}
