/*
 * Holds the server time plus nested version details (number, download address, update notes and
 * force flag), all kept as strings.
 */
package com.dralevo.live.entity;

public class ClientInfoEntity {
    public String server_time;
    public VersionInfoEntity version_info;

    public static class VersionInfoEntity {
        public String version_no;
        public String version_url;
        public String update_desc;
        public String is_force;
    }
}
