/*
 * Holds one lazily built Qiniu upload Configuration, which putImage and putAudio pass to each
 * UploadManager they create. The first getConfiguration call builds it with a file recorder for
 * resumable uploads, fixed timeouts and an optional fixed upload host, then caches it. Later calls
 * return the cached object.
 */
package com.dralevo.live.util.upload;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.dralevo.live.MyApplication;
import com.dralevo.live.util.PriceUtil;

import java.io.File;

/**
 * 七牛配置管理器
 */
public class UploadConfigManager {

    private static UploadConfigManager instance;

    private Configuration configuration;

    private UploadConfigManager() {

    }

    /**
     * Double-checked lazy singleton: the lock is taken only while instance is still null.
     */
    public static UploadConfigManager getInstance() {
        if (instance == null) {
            synchronized (UploadConfigManager.class) {
                if (instance == null) {
                    instance = new UploadConfigManager();
                }
            }
        }
        return instance;
    }

    public Configuration getConfiguration() {
        // This local result stays null if building throws, and the field stays unset too, so the
        // next call tries the build again.
        Configuration configuration = null;
        try {
            if (this.configuration == null) {
                String dir = PriceUtil.getRecorderPath(MyApplication.getInstance());

                // dir 是存储断点信息文件的文件夹
                FileRecorder fileRecorder = new FileRecorder(dir);
                // 自定义 KeyGenerator：断点记录的文件名为 key 加上反转后的文件路径
                String replaceStr = "_._";
                KeyGenerator k = new KeyGenerator() {
                    public String gen(String key, File file) {

                        StringBuffer tmp = new StringBuffer(file.getAbsolutePath());
                        // The record file name is the key, the separator and the reversed absolute
                        // path: key "k" with file "/a/b.png" gives "k_._gnp.b/a/".
                        String path = key + replaceStr + tmp.reverse();
                        return path;
                    }
                };

                // 配置断点记录和超时时间
                Configuration.Builder builder = new Configuration.Builder();
                builder.connectTimeout(30); //连接超时时间
                builder.responseTimeout(300);//读取数据超时时间
                // The system property live.upload.host ("127.0.0.1:8080", say) sets the upload host.
                String host = System.getProperty("live.upload.host");
                // Without the property the builder keeps its default zone.
                if (!TextUtils.isEmpty(host)) {
                    builder.zone(new FixedZone(new String[]{host}));
                }
                this.configuration = builder.recorder(fileRecorder, k).build();

                configuration = this.configuration;
            } else {
                configuration = this.configuration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configuration;
    }
}
