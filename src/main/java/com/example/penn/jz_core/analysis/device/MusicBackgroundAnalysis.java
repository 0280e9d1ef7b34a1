/*
 * Keeps a process-wide set of requested sound-source name page numbers behind a lazily created
 * singleton.
 */
package com.example.penn.jz_core.analysis.device;

import java.util.Set;
import java.util.TreeSet;

/**
 * 背景音乐回复解析：记录已请求的音源名称页
 */
public class MusicBackgroundAnalysis {
    private static volatile MusicBackgroundAnalysis INSTANCE;

    public static MusicBackgroundAnalysis getInstance() {
        if (INSTANCE == null) {
            synchronized (MusicBackgroundAnalysis.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MusicBackgroundAnalysis();
                }
            }
        }
        return INSTANCE;
    }

    private MusicBackgroundAnalysis() {}

    /**
     * The TreeSet holds each page once, in ascending order, so adding an existing page changes
     * nothing. Both mutators lock the instance, so calls from several threads do not interleave.
     */
    private final Set<Integer> voiceNamePages = new TreeSet<>();

    public synchronized void clearVoiceNameQuery() {
        voiceNamePages.clear();
    }

    public synchronized void addVoiceNameQuery(int page) {
        voiceNamePages.add(page);
    }
}
