/*
 * Stand-in for Fast Android Networking's request (com.androidnetworking): GET, or POST with the
 * body parameters as a form, sent through OkHttp; the answer's body, parsed as a JSON object,
 * reaches the listener on the main thread, and anything else reaches onError.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Here the error holds only this message, while Fast Android Networking
                        // also sets the response's code and body on it.
                        deliverError(new ANError("HTTP " + response.code() + " from " + request.url()));
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    mainThread.post(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    deliverError(new ANError(e));
                } finally {
                    response.close();
                }
            }

            private void deliverError(ANError error) {
                mainThread.post(() -> listener.onError(error));
            }
        });
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** OkHttp has no priorities: requests run in the order they are made. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            if ("POST".equals(method)) {
                request.post(form.build());
            }
            return new ANRequest(request.build());
        }
    }
}
