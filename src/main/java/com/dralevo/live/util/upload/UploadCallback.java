/*
 * Reports the result of one upload by type code and storage key.
 */
package com.dralevo.live.util.upload;

/**
 * 上传回调
 */
public interface UploadCallback<T> {

    void onSuccess(int type, String key, T t);

    void onError(int type, String key);
}
