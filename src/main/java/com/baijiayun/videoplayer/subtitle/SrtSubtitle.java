/*
 * Reads an SRT file as UTF-8 into two parallel lists: times holds each cue's start and end in
 * milliseconds, texts its lines joined by newlines. A time line opens a cue, the non-blank lines
 * after it join its text, and a blank line closes it. textAt scans the cues in order.
 */
package com.baijiayun.videoplayer.subtitle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cues of an SRT subtitle file: "00:01:02,500 --> 00:01:04,000" then the text lines.
 */
public class SrtSubtitle {
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    public final List<long[]> times = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public SrtSubtitle(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            StringBuilder text = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (matcher.find()) {
                    times.add(new long[]{millis(matcher, 1), millis(matcher, 5)});
                    text = new StringBuilder();
                    // The empty placeholder keeps texts as long as times, even for a cue with no
                    // text lines.
                    texts.add("");
                } else if (text != null && !line.trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(line.trim());
                    texts.set(texts.size() - 1, text.toString());
                } else {
                    text = null;
                }
            }
        }
    }

    /**
     * For 00:01:02,500 this gives ((0*60+1)*60+2)*1000+500 = 62500 ms.
     */
    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }

    /**
     * The text shown at the given millisecond, "" between cues.
     */
    public String textAt(long msec) {
        for (int i = 0; i < times.size(); i++) {
            // Both bounds are inclusive; where cues overlap, the one listed first wins.
            if (times.get(i)[0] <= msec && msec <= times.get(i)[1]) {
                return texts.get(i);
            }
        }
        return "";
    }
}
