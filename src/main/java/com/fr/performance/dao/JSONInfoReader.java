package com.fr.performance.dao;

import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.performance.info.InfoCreator;
import com.fr.performance.info.PerformanceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads performance records saved as JSON objects, one per line of UTF-8 text; blank lines and
 * lines that are no JSON object are skipped. The stream is closed at its end.
 */
public class JSONInfoReader<T extends PerformanceInfo> implements InfoReader<T> {

    private BufferedReader in;
    private InfoCreator<T> infoCreator;

    /**
     * @param in the records, may be null (then there are none)
     */
    public void setInputStream(InputStream in) {
        // Read as UTF-8 whatever the platform's default charset is.
        this.in = in == null ? null : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * @param infoCreator creates the records that the JSON objects are read into
     */
    public void setInfoCreator(InfoCreator<T> infoCreator) {
        this.infoCreator = infoCreator;
    }

    public T read() {
        // Without a stream or a creator there are no records. After the end the stream is null, so
        // every later call returns null at once.
        if (in == null || infoCreator == null) {
            return null;
        }
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // Lines padded with spaces still parse, and lines of only spaces count as blank.
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // A broken line is logged and skipped, and reading goes on, so one bad record does
                // not end the file. A JSON array on a line is also skipped.
                try {
                    T info = infoCreator.createInfo();
                    info.parseJSON(new JSONObject(line));
                    return info;
                } catch (Exception e) {
                    FRLogger.getLogger().error("Skipped a performance record that can't be read: " + e.getMessage());
                }
            }
            // End of the records: the stream is closed and dropped.
            close();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            close();
        }
        return null;
    }

    private void close() {
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing more is read anyway
        }
        in = null;
    }
}
