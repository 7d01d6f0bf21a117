/*
 * Wraps each request body that Retrofit converts so that its upload reports progress.
 * requestBodyConverter asks Retrofit for the next converter after this factory, lets it build the
 * body, and wraps the result in ProgressRequestBody. writeTo then sends the bytes through a
 * forwarding sink that counts them and calls the shared ProgressListener after each write. The
 * factory must be added before the converter that serializes.
 */
package com.valbevel.miheweb.util;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * <p>描述：请求体转换器，写出请求体时向 ProgressListener 报告上传进度</p>
 * 请求体本身交给其后的转换器（如 Gson）生成。
 */
public class ChunkingConverterFactory extends Converter.Factory {

    private final ProgressListener mListener;

    public ChunkingConverterFactory(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Skips this factory and takes the first later factory that can handle the type; Retrofit
        // throws if none can.
        final Converter<Object, RequestBody> delegate =
                retrofit.nextRequestBodyConverter(this, type, parameterAnnotations, methodAnnotations);
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return new ProgressRequestBody(delegate.convert(value));
            }
        };
    }

    private class ProgressRequestBody extends RequestBody {

        private final RequestBody mBody;

        ProgressRequestBody(RequestBody body) {
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once so that every progress call compares against the same total. If the
            // wrapped body reports -1 (unknown length), done never becomes true.
            final long contentLength = contentLength();
            // The buffer sits in front of the counting sink, so write runs once per forwarded
            // chunk rather than once per small write by the body. The flush afterwards pushes the
            // remainder through and produces the last report.
            BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
                private long bytesWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    bytesWritten += byteCount;
                    // The count accumulates across calls. For example, on a 10000-byte body,
                    // chunks of 8192 and 1808 bytes report 8192 and then 10000, and done is true
                    // only on the second call.
                    mListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            });
            mBody.writeTo(progressSink);
            progressSink.flush();
        }
    }
}
