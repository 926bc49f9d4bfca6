/*
 * OkHttp interceptor that answers any request carrying the header Mock: true with a built 200 JSON
 * response whose body is the text of the asset mock_response.json. All other requests go down the
 * chain untouched. The asset is read again on every mocked request through readAssetText, using
 * the Context given at construction.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockResponseInterceptor implements Interceptor {
    public Context context;
    public MockResponseInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Joins the asset's lines with no separator, so line breaks are dropped. The reader is closed
     * in finally even when reading throws, and an IOException from open or read reaches the
     * caller.
     */
    public final String readAssetText(Context c, String path) throws IOException {
        AssetManager assetManager = c.getAssets();
        InputStream inputStream = assetManager.open(path);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = in.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            in.close();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The value check is exact and case-sensitive, so only the literal string true turns
        // mocking on. A missing header gives null and falls through to the real call.
        if ("true".equals(request.header("Mock"))) {
            String responseString = readAssetText(context, "mock_response.json");
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), responseString))
                    .build();
        } else {
            return chain.proceed(request);
        }
    }
}
