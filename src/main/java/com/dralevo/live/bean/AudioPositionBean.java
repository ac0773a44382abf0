/*
 * Record tying a course_id to a message_imid, with the id and creation time it inherits, and a
 * toString that prints both strings.
 */
package com.dralevo.live.bean;

public class AudioPositionBean extends BaseDaoBean {
    public String course_id;
    public String message_imid;

    @Override
    public String toString() {
        return "AudioPositionBean{" +
                "course_id='" + course_id + '\'' +
                ", message_imid='" + message_imid + '\'' +
                '}';
    }
}
