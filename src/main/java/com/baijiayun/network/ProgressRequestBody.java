/*
 * Wraps another request body and passes its content type and length through unchanged. writeTo
 * routes the delegate's bytes through a counting sink, and each chunk publishes the running total
 * on a PublishSubject.
 */
package com.baijiayun.network;

import com.baijiayun.network.model.ProgressModel;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A request body that reports the bytes written as they go out. The progress stream completes
 * when the whole body has been written once.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final PublishSubject<ProgressModel> progressSubject = PublishSubject.create();

    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    public Observable<ProgressModel> getProgressObservable() {
        return progressSubject;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // When the delegate's length is unknown (-1), written never equals total, so no item is
        // marked complete and the stream never completes.
        long total = contentLength();
        // Okio.buffer hands bytes to the forwarding sink in chunks, so progress arrives once per
        // chunk and not once per delegate write.
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                progressSubject.onNext(new ProgressModel(written, total, written == total));
                if (written == total) {
                    progressSubject.onComplete();
                }
            }
        });
        delegate.writeTo(countingSink);
        // The flush pushes the last buffered bytes through the counting sink. Without it the final
        // count and completion would not be emitted.
        countingSink.flush();
    }
}
