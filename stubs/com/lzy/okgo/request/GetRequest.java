/* Replacement for OkGo's GET request (see com.lzy.okgo.OkGo): a tagged GET whose body a FileCallback receives. */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Starts the download in the background; the callback hears of it on the main thread. */
    public void execute(final FileCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.deliverError(Response.<java.io.File>error(null, new IOException("Malformed URL: " + url)));
            return;
        }
        Request request = new Request.Builder().url(httpUrl).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) callback.deliverError(Response.<java.io.File>error(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                callback.receive(call, response);
            }
        });
    }
}
