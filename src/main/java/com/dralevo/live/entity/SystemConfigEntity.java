/*
 * Holds the server time and a map of configuration entries keyed by string.
 */
package com.dralevo.live.entity;

import java.util.Map;

public class SystemConfigEntity {

    public long server_time; // 系统返回命令的时间戳（毫秒）
    public Map<String, SystemConfigBean> system_config; // 系统配置信息

    /**
     * Non-static inner class, so its instances need an enclosing SystemConfigEntity.
     */
    public class SystemConfigBean {
        public String config_key; // 配置key
        public String config_value; // 配置值
        public String config_name; // 配置名称
        public String config_description; // 配置说明
    }
}
