/*
 * A multipart upload of one local image as the user's avatar. It overrides the base class's hooks
 * to supply the single part, the method, the base URL, the path, the headers and the status that
 * counts as success.
 */
package com.zenmevo.servercommunication.request.post;

import android.content.Context;

import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.request.PaijFileRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.FileUtil;

import org.apache.http.entity.mime.content.ContentBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the image at imagePath as the avatar of the user: a multipart POST to user/avatar.json
 * with the part "avatar". The server answers 201 on success.
 */
public class CreateAvatarForAUserRequest extends PaijFileRequest {

    /**
     * The local file path given to the constructor; the file is read only when getParts runs.
     */
    private String imagePath;

    public CreateAvatarForAUserRequest(Context context, String imagePath, ExecutorListener<DefaultResponse> listener) {
        super(context, listener);
        this.imagePath = imagePath;
    }

    @Override
    protected Map<String, ContentBody> getParts() {
        Map<String, ContentBody> parts = new HashMap<String, ContentBody>();
        // FileUtil builds the body from the path. "avatar" is the part name that the upload is
        // sent under.
        parts.put("avatar", FileUtil.buildContentBody(imagePath));
        return parts;
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        // The base URL goes through BuildConfig.backend, and the path below is added to it.
        return BuildConfig.backend("https://api.backend.example/api/v2/");
    }

    @Override
    protected String getPath() {
        return "user/avatar.json";
    }

    @Override
    protected int getSuccessCode() {
        // Only 201 counts as success; any other status, including 200, does not.
        return 201;
    }

    @Override
    protected void initFormFields() {
        // The image is the only content.
    }

    @Override
    protected void initRequestHeaders() {
        // Accept is the only header added here; the multipart content type is not set by this
        // class.
        addRequestHeader("Accept", "application/json");
    }
}
