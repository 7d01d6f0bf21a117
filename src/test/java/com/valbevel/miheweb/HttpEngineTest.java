/*
 * Checks that request bodies built through ChunkingConverterFactory report upload progress. A
 * Retrofit with the same converter order as the image API serializes a 5000-item list with Gson
 * and writes it into a buffer. The test then compares the recorded progress with the body's
 * length.
 */
package com.valbevel.miheweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valbevel.miheweb.util.ChunkingConverterFactory;
import com.valbevel.miheweb.util.HTTPRetrofitEngine;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpEngineTest extends AppHarness {

    @Test
    public void imageApiRequestBodiesReportTheirProgress() throws Exception {
        final List<long[]> progress = new ArrayList<>();
        ChunkingConverterFactory factory = new ChunkingConverterFactory(
                (bytesRead, contentLength, done) -> progress.add(new long[]{bytesRead, contentLength, done ? 1 : 0}));
        HTTPRetrofitEngine.getInstance(app());
        assertNotNull(HTTPRetrofitEngine.createImageApi(factory));

        // the same converters, in the same order, as createImageApi gives its Retrofit
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.example/app/")
                .addConverterFactory(factory).addConverterFactory(GsonConverterFactory.create()).build();
        Converter<List<String>, RequestBody> converter =
                retrofit.requestBodyConverter(List.class, new Annotation[0], new Annotation[0]);
        // 5000 copies of "picture" make a JSON body large enough to be forwarded in more than one
        // chunk, which the size check on progress relies on.
        RequestBody body = converter.convert(Collections.nCopies(5000, "picture"));
        Buffer written = new Buffer();
        body.writeTo(written);

        long total = body.contentLength();
        assertEquals(total, written.size());
        assertTrue(progress.size() > 1);
        long[] last = progress.get(progress.size() - 1);
        assertEquals(total, last[0]);
        assertEquals(total, last[1]);
        assertEquals(1, last[2]);
        // The first report must not be done, so done is set only when the count reaches the total.
        assertEquals(0, progress.get(0)[2]);
    }
}
