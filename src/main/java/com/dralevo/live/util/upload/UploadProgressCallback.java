/*
 * Upload callback that carries a JSONObject response and reports progress.
 */
package com.dralevo.live.util.upload;

import org.json.JSONObject;

/**
 * 上传回调
 */
public interface UploadProgressCallback extends UploadCallback<JSONObject>{

    void onProgress(double progress);
}
