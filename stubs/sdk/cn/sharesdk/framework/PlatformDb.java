// Stand-in for Mob ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in account's data.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String getToken() {
        return values.get("token");
    }

    /**
     * WeChat's sex value: "1" male, "2" female, "0" unknown.
     */
    public String getUserGender() {
        return values.get("gender");
    }
}
