package com.sybelio.library.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the microphone and the speech-scoring engine (a device and a server). The
 * microphone's part is played by {@link #nextRecordingSays(String)}: whatever text it was given is
 * what the next recording "hears". The scoring compares those words with the expected text (the
 * {@code voiceText} of the caller's JSON, and its optional {@code keyWords}) and answers with the
 * engine's JSON: {@code success}, {@code errMsg}, {@code result.score}, {@code result.voiceURI} and
 * {@code result.lines[0]} with begin, end, fluency, integrity, pronunciation, keysStandardScore and
 * standardScore. An empty recording fails with an errMsg.
 */
public class SpeechEngine {

    public interface Listener {
        /** {"recordHadError": bool, "audioDuration": whole seconds} */
        void onRecordEnded(String stateJson);

        void onEvaluateResult(String resultJson);
    }

    /** How long the scoring server takes to answer. */
    public static final long EVALUATE_DELAY_MS = 300;

    private static String nextSpeech = "";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String speech;
    private String voiceInfoJson;
    private long startedAt = -1;

    public SpeechEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The microphone: the next recording hears this text ("" or null: silence). */
    public static synchronized void nextRecordingSays(String text) {
        nextSpeech = text == null ? "" : text;
    }

    public boolean isRecording() {
        return startedAt >= 0;
    }

    /** Starts recording for the item described by {"id", "voiceText"[, "keyWords"]}. */
    public void start(String voiceInfoJson) {
        synchronized (SpeechEngine.class) {
            speech = nextSpeech;
            nextSpeech = "";
        }
        this.voiceInfoJson = voiceInfoJson;
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Ends the recording: the state now, the score once the server has answered. */
    public void stop(final Listener listener) {
        if (!isRecording()) {
            return;
        }
        long ms = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        final String heard = speech;
        final String info = voiceInfoJson;
        final long seconds = Math.max(1, (ms + 999) / 1000);
        JSONObject state = new JSONObject();
        try {
            state.put("recordHadError", false);
            state.put("audioDuration", seconds);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onRecordEnded(state.toString());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEvaluateResult(evaluate(info, heard, seconds));
            }
        }, EVALUATE_DELAY_MS);
    }

    /** Drops the recording; it is reported as failed and never scored. */
    public void cancel(Listener listener) {
        if (!isRecording()) {
            return;
        }
        startedAt = -1;
        handler.removeCallbacksAndMessages(null);
        listener.onRecordEnded("{\"recordHadError\":true}");
    }

    private String evaluate(String info, String heard, long seconds) {
        JSONObject out = new JSONObject();
        try {
            List<String> spoken = words(heard);
            if (spoken.isEmpty()) {
                out.put("success", false);
                out.put("errMsg", "No speech was heard, please try again");
                return out.toString();
            }
            JSONObject item = new JSONObject(info == null || info.isEmpty() ? "{}" : info);
            List<String> expected = words(item.optString("voiceText"));
            List<String> keys = new ArrayList<>();
            JSONArray keyWords = item.optJSONArray("keyWords");
            for (int i = 0; keyWords != null && i < keyWords.length(); i++) {
                keys.addAll(words(keyWords.optString(i)));
            }
            // integrity: share of the expected words that were said; pronunciation: share of the
            // said words that belong to the text; fluency: the longest run said in order.
            float integrity = percent(matched(expected, spoken), expected.size());
            float pronunciation = percent(matched(spoken, expected), spoken.size());
            float fluency = percent(inOrder(expected, spoken), Math.max(expected.size(), spoken.size()));
            float keysStandard = keys.isEmpty() ? integrity : percent(matched(keys, spoken), keys.size());
            float standard = (integrity + pronunciation + fluency) / 3f;

            JSONObject line = new JSONObject();
            line.put("begin", 0.2);
            line.put("end", 0.2 + spoken.size() * 0.4);
            line.put("fluency", fluency);
            line.put("integrity", integrity);
            line.put("pronunciation", pronunciation);
            line.put("keysStandardScore", keysStandard);
            line.put("standardScore", standard);
            JSONObject result = new JSONObject();
            result.put("score", standard);
            result.put("voiceURI", writeRecording(item.optString("id"), seconds));
            result.put("lines", new JSONArray().put(line));
            out.put("success", true);
            out.put("errMsg", "");
            out.put("result", result);
        } catch (JSONException | IOException e) {
            return "{\"success\":false,\"errMsg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        return out.toString();
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        for (String w : text.toLowerCase(Locale.US).split("[^a-z0-9']+")) {
            if (!w.isEmpty()) {
                list.add(w);
            }
        }
        return list;
    }

    /** How many of want's words are found in have, each found word used once. */
    private static int matched(List<String> want, List<String> have) {
        List<String> pool = new ArrayList<>(have);
        int n = 0;
        for (String w : want) {
            if (pool.remove(w)) {
                n++;
            }
        }
        return n;
    }

    /** Length of the longest common subsequence. */
    private static int inOrder(List<String> a, List<String> b) {
        int[][] t = new int[a.size() + 1][b.size() + 1];
        for (int i = 1; i <= a.size(); i++) {
            for (int j = 1; j <= b.size(); j++) {
                t[i][j] = a.get(i - 1).equals(b.get(j - 1)) ? t[i - 1][j - 1] + 1 : Math.max(t[i - 1][j], t[i][j - 1]);
            }
        }
        return t[a.size()][b.size()];
    }

    private static float percent(int part, int whole) {
        return whole == 0 ? 0f : Math.round(1000f * part / whole) / 10f;
    }

    /** The "recorded" audio: a silent 8 kHz WAV file of the recording's length. */
    private String writeRecording(String id, long seconds) throws IOException {
        int samples = (int) (8000 * seconds);
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, 36 + samples);
        writeAscii(header, 8, "WAVEfmt ");
        writeInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        writeInt(header, 24, 8000);
        writeInt(header, 28, 8000);
        header[32] = 1;
        header[34] = 8;
        writeAscii(header, 36, "data");
        writeInt(header, 40, samples);
        byte[] data = new byte[samples];
        java.util.Arrays.fill(data, (byte) 128);
        File file = new File(context.getCacheDir(), "record_" + (id == null || id.isEmpty() ? "item" : id) + "_" + SystemClock.elapsedRealtime() + ".wav");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(header);
            os.write(data);
        }
        return file.getAbsolutePath();
    }

    private static void writeAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
