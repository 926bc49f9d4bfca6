/*
 * Builds OkHttp requests and bodies from maps: GET urls with query parameters, form-encoded, JSON
 * and multipart bodies, plus a download that reports progress. Every multipart variant starts from
 * newMultipartBuilder, which adds the plain fields, and then appends its file parts after them.
 * createMultiRequestBody and createProgressRequestBody both forward to the single-file
 * createWithMultiForm; the second wraps the result in ProgressRequestBody so the caller can watch
 * the upload. The download executes a clone of the call it is given, so the passed call itself is
 * never executed.
 */
package com.baijiayun.network;

import com.baijiayun.network.model.ProgressModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.ByteString;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Builders of requests and request bodies, and the download with progress. Field values are sent
 * as their String.valueOf form.
 */
public class OkHttpHelper {

    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private OkHttpHelper() {
    }

    /**
     * Hashes the UTF-8 bytes of text with MD5 and returns the 16-byte digest as 32 lowercase hex
     * characters.
     */
    public static String md5Hex(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }

    /**
     * A GET of the url with the params added to its query.
     */
    public static Request newGetCall(String url, Map<String, String> params, Map<String, String> headers) {
        // HttpUrl.get throws IllegalArgumentException for a url it cannot parse. addQueryParameter
        // appends, so a key already in the url's query ends up with two values.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        // header() replaces any earlier value under the same name, so each header in the map is
        // sent once.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static RequestBody createWithFormEncode(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null", which is then sent as the
            // field.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    public static RequestBody createWithJson(String json) {
        // The charset in the media type makes the string be encoded as UTF-8.
        return RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
    }

    /**
     * A multipart form of the params and one file part per key of files.
     */
    public static RequestBody createWithMultiForm(Map<String, ?> params, Map<String, File> files, Map<String, MediaType> mediaTypes) {
        MultipartBody.Builder builder = newMultipartBuilder(params);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // A key with no entry in mediaTypes gives a null type, and that part then goes out
            // without a Content-Type. The file is read only when the body is written, so it must
            // still exist at that time.
            builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, mediaTypes.get(entry.getKey())));
        }
        return builder.build();
    }

    /**
     * A multipart form of the params and the file under fileKey.
     */
    public static RequestBody createWithMultiForm(Map<String, ?> params, String fileKey, File file, MediaType mediaType) {
        return newMultipartBuilder(params)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(file, mediaType))
                .build();
    }

    public static RequestBody createMultiRequestBody(Map<String, String> params, String fileKey, File file, MediaType mediaType) {
        return createWithMultiForm(params, fileKey, file, mediaType);
    }

    public static ProgressRequestBody createProgressRequestBody(Map<String, String> params, String fileKey, File file, MediaType mediaType) {
        // The progress observable is a PublishSubject, so the caller must subscribe before the
        // request is sent or the early items are lost.
        return new ProgressRequestBody(createWithMultiForm(params, fileKey, file, mediaType));
    }

    /**
     * A multipart form of the params and every file under the same key, each with the media type
     * at its index.
     */
    public static RequestBody batchUploadFileForm(Map<String, String> params, String fileKey, List<File> files, List<MediaType> mediaTypes) {
        MultipartBody.Builder builder = newMultipartBuilder(params);
        // mediaTypes is read by index, so it needs at least as many entries as files, or get(i)
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, mediaTypes.get(i)));
        }
        return builder.build();
    }

    private static MultipartBody.Builder newMultipartBuilder(Map<String, ?> params) {
        // Without FORM the builder would use multipart/mixed, which form-based upload endpoints do
        // not parse.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder;
    }

    /**
     * Runs the call on the io scheduler and writes its body to the file, emitting the progress
     * after each chunk; the last item is complete. Disposing cancels the call.
     */
    public static Observable<ProgressModel> getObservableOfDownloadProgress(Call<ResponseBody> call, File file) {
        return Observable.<ProgressModel>create(emitter -> {
            // A Retrofit Call can be executed only once, so each subscription runs a fresh clone;
            // disposing cancels that clone.
            Call<ResponseBody> newCall = call.clone();
            emitter.setCancellable(newCall::cancel);
            // execute blocks, which is why the observable is subscribed on the io scheduler.
            Response<ResponseBody> response = newCall.execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // The HttpException takes the status and message of the raw response; a 2xx
                // response with no body also ends here.
                emitter.tryOnError(new HttpException(response.raw()));
                return;
            }
            // contentLength is -1 when the server sends no length; every item then carries total
            // -1 and a ratio of 0.
            long total = body.contentLength();
            long current = 0;
            // FileOutputStream without append truncates the file, so an earlier partial download
            // is overwritten. Try-with-resources closes both streams even if a write fails.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // One item is emitted per read. If every read fills the buffer, a 20000-byte body
                // gives currents of 8192, 16384 and 20000.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    emitter.onNext(new ProgressModel(current, total, false));
                }
            }
            // The final item repeats current with complete set. It is sent only after the streams
            // have closed, so the file is whole when a subscriber sees it.
            emitter.onNext(new ProgressModel(current, total, true));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }
}
