package com.zalberex.hibaby.function.my.activity;

import java.io.Serializable;

/**
 * One notice from the server's notice list; img is null when the notice has no image.
 */
public class NoticeInfo implements Serializable {
    public String id;
    public String title;
    public String content;
    public String url;
    public String img;
    public int is_read;
}
