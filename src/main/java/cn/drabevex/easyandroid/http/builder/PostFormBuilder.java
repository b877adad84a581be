/*
 * Collects form params and at most one file, and build() then picks the encoding. With no file it
 * sends a URL-encoded form; with a file it sends multipart/form-data, with the params as text
 * parts followed by the file part.
 */
package cn.drabevex.easyandroid.http.builder;

import java.io.File;
import java.util.Map;

import cn.drabevex.easyandroid.http.RequestCall;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A form POST; with a file added it becomes a multipart form.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params;
    private String fileKey;
    private String fileName;
    private File file;

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Only one file is kept; a second call replaces the first.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        this.fileKey = name;
        this.fileName = filename;
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (file == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are sent as empty strings, because the form builder needs text.
                    form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            // For example, addFile("avatar", "a.jpg", f) adds a part named avatar with filename
            // a.jpg, typed application/octet-stream whatever the file holds.
            multipart.addFormDataPart(fileKey, fileName, RequestBody.create(file, MediaType.parse("application/octet-stream")));
            body = multipart.build();
        }
        // Both branches end as a POST with the shared URL and headers.
        return new RequestCall(requestBuilder().post(body).build());
    }
}
