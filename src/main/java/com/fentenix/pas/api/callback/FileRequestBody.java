/*
 * Streams a file as an OkHttp request body and reports upload progress as a percentage after each
 * chunk is written. The body length is the file's size at the time of the call. The content type
 * falls back to application/zip when no media type string is given.
 */
package com.fentenix.pas.api.callback;

import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {

    private static final String tag = FileRequestBody.class.getSimpleName();
    private static final MediaType zipMediaType = MediaType.parse("application/zip");
    private final File file;
    private final String mediaType;
    private final ProgressListener listener;

    public FileRequestBody(File file, String mediaType, ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        // An empty or null media type gives application/zip; any other string is parsed.
        // uploadFile passes null, so its uploads are always sent as zip.
        return TextUtils.isEmpty(mediaType) ? zipMediaType : MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            long total = file.length();
            Log.d(tag, "upload file total:" + total);
            source = Okio.source(file);
            long totalRead = 0;
            // Each pass reads at most 2048 bytes straight into the sink's buffer, then flushes
            // before reporting. For a 5000-byte file the reports are 40, 81 and 100, because
            // integer division drops the fraction of 40.96 and 81.92.
            for (long read; (read = source.read(sink.buffer(), 2048)) != -1; ) {
                totalRead += read;
                int progress = (int) ((totalRead * 100) / total);
                sink.flush();
                if (listener != null)
                    listener.onProgress(progress,total);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void onProgress(int progress,long total);
    }
}
