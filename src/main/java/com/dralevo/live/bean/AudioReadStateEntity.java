/*
 * Record of a read_state int for one message_imid in one course_id, with the inherited id and
 * time; toString quotes the int as it quotes the strings.
 */
package com.dralevo.live.bean;

public class AudioReadStateEntity extends BaseDaoBean {
    public String course_id;
    public String message_imid;
    public int read_state;


    @Override
    public String toString() {
        return "AudioReadStateEntity{" +
                "course_id='" + course_id + '\'' +
                ", message_imid='" + message_imid + '\'' +
                ", read_state='" + read_state + '\'' +
                '}';
    }
}
