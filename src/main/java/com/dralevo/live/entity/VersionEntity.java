package com.dralevo.live.entity;

public class VersionEntity {
    public VersionInfo version_info;

    /**
     * Not the com.dralevo.live.entity.VersionInfo that DownloadManager uses; the two are
     * different types.
     */
    public class VersionInfo {
        public String version_id; // 版本id
        public String version_no; // 版本号
        public String status; // 版本状态
        public String version_url; // 版本地址
        public String update_time; // 更新时间
        public String remark; // 版本描述
        public String update_desc; // 更新说明
        public String is_force; // 是否强制更新
    }
}
