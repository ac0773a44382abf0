/*
 * Holds an audio clip's path string, its File and an int time, all set through the constructor.
 */
package com.dralevo.live.bean;

import java.io.File;

public class AudioDataBean {
    public String path;
    public File file;
    public int time;

    public AudioDataBean(String path, File file, int time) {
        this.path = path;
        this.file = file;
        this.time = time;
    }
}
