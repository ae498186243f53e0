// Stand-in for Fast Android Networking's ANRequest and its MultiPartBuilder: posts a multipart
// form with OkHttp on a worker thread; progress and the answer are given on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final MultiPartBuilder form;
    private MultipartBody body;
    private final Priority priority;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(MultiPartBuilder builder) {
        url = builder.url;
        form = builder;
        priority = builder.priority;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    /** Sends the request; a 2xx answer goes to onResponse, anything else to onError. */
    public void getAsString(final StringRequestListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    body = form.toBody();
                    Request request = new Request.Builder().url(url).post(new CountingBody()).build();
                    try (Response response = client.newCall(request).execute()) {
                        final String text = response.body().string();
                        if (response.isSuccessful()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResponse(text);
                                }
                            });
                        } else {
                            // A non-2xx answer becomes an ANError that holds the status and body
                            // only in its message, while the library's error also carries the code
                            // and body as separate fields.
                            fail(listener, new ANError("HTTP " + response.code() + ": " + text, null));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    fail(listener, new ANError(e.toString(), e));
                }
            }
        }, "ANRequest upload");
        // Each call runs on its own new thread, and the priority only sets that thread's priority
        // (HIGH gives the maximum, unset gives normal), while the library queues requests by
        // priority on its own executor.
        worker.setPriority(priority == Priority.HIGH ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        worker.start();
    }

    private void fail(final StringRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** The form body, telling the progress listener how much of it has been written. */
    private class CountingBody extends RequestBody {
        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    final UploadProgressListener listener = uploadProgressListener;
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(done, total);
                            }
                        });
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, List<File>> files = new LinkedHashMap<>();
        private Priority priority;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        /** Each file becomes a part named key; a null list adds none. */
        public MultiPartBuilder addMultipartFileList(String key, List<File> files) {
            if (files != null) {
                this.files.put(key, new ArrayList<>(files));
            }
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        /** The tag names the request for cancelling; nothing here cancels, so it is not kept. */
        public MultiPartBuilder setTag(Object tag) {
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        /** Made on the worker thread, so a part that cannot be made fails the request. */
        private MultipartBody toBody() {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                form.addFormDataPart(parameter.getKey(), parameter.getValue());
            }
            for (Map.Entry<String, List<File>> part : files.entrySet()) {
                for (File file : part.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    form.addFormDataPart(part.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            return form.build();
        }
    }
}
