/*
 * Collects the process ids of apps with active audio output by running dumpsys media.audio_flinger
 * through RootShell and scanning its text. fetchPids clears the fields left from any earlier run.
 * The shell callback then splits the output into lines, and parseLines walks them with a small
 * state machine that hands expected rows to parseClientLine and parseTrackLine. The consumer gets
 * one call with the track pid list, or null when the output is empty or no track row was parsed.
 * The fields are instance state shared by these methods, so two overlapping fetches on one
 * instance would share them.
 */
package com.ucweb.master.utils.component;

import android.text.TextUtils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.RootShell;

import java.util.ArrayList;
import java.util.List;

public final class AudioFlingerParser {
    List<Integer> clientPids;
    String[] lines;
    int state;
    List<Integer> trackPids;

    public final void fetchPids(final Consumer<List<Integer>> consumer) {
        // Reset so that lists from an earlier fetch are not mixed into this one.
        this.state = 0;
        this.lines = null;
        this.clientPids = null;
        this.trackPids = null;
        RootShell.runDumpsys("media.audio_flinger", new Consumer() {
            @Override
            public final void accept(Object obj) {
                String str = (String) obj;
                if (!TextUtils.isEmpty(str)) {
                    String[] split = str.split("\n");
                    if (split != null) {
                        lines = split;
                        parseLines();
                        // trackPids may still be null here when no track row was parsed.
                        consumer.accept(trackPids);
                        return;
                    }
                }
                consumer.accept(null);
            }
        });
    }

    // Reads the client pids first, then the pids of the active output tracks.
    private void parseLines() {
        String[] allLines = this.lines;
        for (String line : allLines) {
            // States: 0 looks for the Clients: header, 1 reads pid lines, 2 looks for an output
            // thread's active tracks line, 3 looks for the column header, 4 reads track rows, and
            // 5 stops.
            switch (this.state) {
                case 0:
                    if (line.startsWith("Clients:")) {
                        this.state = 1;
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (!parseClientLine(line)) {
                        // The first non-pid line ends the client list; when no client pid was
                        // found, the scan stops at the next line.
                        this.state = (this.clientPids == null || this.clientPids.isEmpty()) ? 5 : 2;
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (line.contains("active tracks") && line.contains("Output thread")) {
                        this.state = 3;
                        break;
                    }
                    break;
                case 3:
                    if (!line.contains("Name") || !line.contains("Client") || !line.contains("Type")) {
                        break;
                    } else {
                        this.state = 4;
                        break;
                    }
                case 4:
                    if (!parseTrackLine(line)) {
                        // A table that yielded no pid sends the scan back to look for the next
                        // column header; once any pid is found, the scan stops.
                        if (this.trackPids == null || this.trackPids.isEmpty()) {
                            this.state = 3;
                            break;
                        } else {
                            this.state = 5;
                            break;
                        }
                    } else {
                        break;
                    }
                case 5:
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true for every line that starts with pid: after trimming, even when the number does
     * not parse, so such a line keeps state 1; pid: 1234 adds 1234, while pid: abc adds nothing.
     */
    private boolean parseClientLine(String str) {
        int i;
        String trim = str.trim();
        if (!trim.startsWith("pid: ")) {
            return false;
        }
        try {
            i = Integer.valueOf(trim.substring("pid: ".length())).intValue();
        } catch (Exception ignored) {
            i = -1;
        }
        if (i != -1) {
            if (this.clientPids == null) {
                this.clientPids = new ArrayList();
            }
            this.clientPids.add(Integer.valueOf(i));
        }
        return true;
    }

    /**
     * Uses the first non-empty space-separated token after the first token as the pid. For the
     * trimmed row 3  1234 ..., splitting on single spaces gives 3, an empty token and 1234, so
     * 1234 is added. Returns false when the row has no second token or that token is not an
     * integer.
     */
    final boolean parseTrackLine(String str) {
        int i = -1;
        try {
            int column = 1;
            String[] split = str.trim().split(" ");
            int length = split.length;
            while (true) {
                if (column >= length) {
                    break;
                }
                String token = split[column];
                // Runs of spaces produce empty tokens, which are skipped.
                if (token.equals("")) {
                    column++;
                } else {
                    i = Integer.valueOf(token).intValue();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        if (i == -1) {
            return false;
        }
        if (this.trackPids == null) {
            this.trackPids = new ArrayList();
        }
        this.trackPids.add(Integer.valueOf(i));
        return true;
    }
}
