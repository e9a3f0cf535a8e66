package com.baidu.simeji.dictionary.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's native dictionary engine: the word list of one dictionary file. The
 * files are UTF-8 text, one entry a line, fields split by blanks, '#' starts a comment:
 * <pre>
 * u WORD FREQ          a word and its frequency
 * b PREV NEXT FREQ     NEXT follows PREV that often
 * e WORD EMOJI...      emoji that stand for WORD
 * c STROKE CANDIDATE   a candidate the user picked for a stroke (custom dictionary)
 * </pre>
 * Words are matched without case; the form stored is the one the file gives.
 */
class Lexicon {
    /** The dictionary's language: the name of the directory it was read from. */
    String lang = "";
    final Map<String, String> forms = new HashMap<>();
    final Map<String, Integer> freq = new HashMap<>();
    final Map<String, Map<String, Integer>> next = new HashMap<>();
    final Map<String, List<String>> emoji = new HashMap<>();
    final Map<String, List<String>> custom = new LinkedHashMap<>();

    static String key(String word) {
        return word.toLowerCase(Locale.ROOT);
    }

    boolean isEmpty() {
        return freq.isEmpty() && next.isEmpty() && emoji.isEmpty() && custom.isEmpty();
    }

    void addWord(String word, int count) {
        String k = key(word);
        if (!forms.containsKey(k)) {
            forms.put(k, word);
        }
        Integer old = freq.get(k);
        int value = (old == null ? 0 : old) + count;
        if (value <= 0) {
            freq.remove(k);
            forms.remove(k);
        } else {
            freq.put(k, value);
        }
    }

    void addNext(String prev, String word, int count) {
        String p = key(prev);
        String k = key(word);
        Map<String, Integer> m = next.get(p);
        if (m == null) {
            m = new HashMap<>();
            next.put(p, m);
        }
        Integer old = m.get(k);
        int value = (old == null ? 0 : old) + count;
        if (value <= 0) {
            m.remove(k);
        } else {
            m.put(k, value);
        }
        if (!forms.containsKey(k)) {
            forms.put(k, word);
        }
    }

    void addEmoji(String word, String symbol) {
        String k = key(word);
        List<String> list = emoji.get(k);
        if (list == null) {
            list = new ArrayList<>();
            emoji.put(k, list);
        }
        if (!list.contains(symbol)) {
            list.add(symbol);
        }
    }

    void addCustom(String stroke, String candidate) {
        String k = key(stroke);
        List<String> list = custom.get(k);
        if (list == null) {
            list = new ArrayList<>();
            custom.put(k, list);
        }
        list.remove(candidate);
        list.add(0, candidate);
    }

    String form(String k) {
        String f = forms.get(k);
        return f != null ? f : k;
    }

    int count(String word) {
        Integer c = freq.get(key(word));
        return c == null ? 0 : c;
    }

    /** Reads a dictionary file into this list; a missing file leaves it as it was. */
    boolean load(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                try {
                    if ("u".equals(f[0]) && f.length >= 3) {
                        addWord(f[1], Integer.parseInt(f[2]));
                    } else if ("b".equals(f[0]) && f.length >= 4) {
                        addNext(f[1], f[2], Integer.parseInt(f[3]));
                    } else if ("e".equals(f[0]) && f.length >= 3) {
                        for (int i = 2; i < f.length; i++) {
                            addEmoji(f[1], f[i]);
                        }
                    } else if ("c".equals(f[0]) && f.length >= 3) {
                        addCustom(f[1], f[2]);
                    }
                } catch (NumberFormatException ignored) {
                    // a damaged line is skipped, the rest of the file still counts
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes this list in the format {@link #load} reads. */
    boolean save(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Integer> e : freq.entrySet()) {
                out.write("u " + form(e.getKey()) + " " + e.getValue() + "\n");
            }
            for (Map.Entry<String, Map<String, Integer>> e : next.entrySet()) {
                for (Map.Entry<String, Integer> n : e.getValue().entrySet()) {
                    out.write("b " + e.getKey() + " " + form(n.getKey()) + " " + n.getValue() + "\n");
                }
            }
            for (Map.Entry<String, List<String>> e : emoji.entrySet()) {
                out.write("e " + e.getKey() + " " + String.join(" ", e.getValue()) + "\n");
            }
            for (Map.Entry<String, List<String>> e : custom.entrySet()) {
                for (String c : e.getValue()) {
                    out.write("c " + e.getKey() + " " + c + "\n");
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void clear() {
        forms.clear();
        freq.clear();
        next.clear();
        emoji.clear();
        custom.clear();
    }
}
