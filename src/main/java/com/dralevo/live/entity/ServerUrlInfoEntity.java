/*
 * Maps string keys to server entries of domain, method and URL, and also carries the server time.
 */
package com.dralevo.live.entity;

import java.util.Map;

public class ServerUrlInfoEntity {
    public Map<String, ServerObjEntity> server_url_info_list;

    public long server_time;

    public static class ServerObjEntity {
        public String domain_name;
        public String method;
        public String server_url;
    }
}
