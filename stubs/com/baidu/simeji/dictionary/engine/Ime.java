package com.baidu.simeji.dictionary.engine;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's native dictionary engine (a JNI library in the original). It works in
 * plain Java from the word lists of {@link Lexicon}: the system dictionary {@code sys.dic} of a
 * language directory (with its {@code emoji.dic} where present), extra dictionaries loaded beside
 * it (mixed languages, the emoji translation list), a custom dictionary of picked candidates, and
 * the words the user picked, kept in {@code user.dic} of the user directory. A {@link Session}
 * gives completions, corrections (edit distance, slips onto neighbouring keys cost less), emoji
 * for a word, next words after the history, and the emoji translation of a text.
 */
public class Ime {
    static final String SYS_FILE = "sys.dic";
    static final String EMOJI_FILE = "emoji.dic";
    static final String USER_FILE = "user.dic";
    static final String CUSTOM_FILE = "custom.dic";
    /** A word that no dictionary knows is offered once the user picked it this often. */
    static final int LEARN_THRESHOLD = 2;

    private static final String[] QWERTY = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] AZERTY = {"azertyuiop", "qsdfghjklm", "wxcvbn"};
    private static final String[] QWERTZ = {"qwertzuiop", "asdfghjkl", "yxcvbnm"};
    private static final int LAYOUT_AZERTY = 1;
    private static final int LAYOUT_QWERTZ = 53;

    private static EventListener eventListener;
    private static String sessionKey;
    private static int switches;

    private final int mainDictId;
    private final String userDir;
    private final Map<Integer, Lexicon> dictionaries = new LinkedHashMap<>();
    private final Lexicon user = new Lexicon();
    private final Lexicon customTerms = new Lexicon();
    private final List<Session> sessions = new ArrayList<>();
    private Map<Character, String> neighbors = new HashMap<>();
    private final List<Character> keyCodes = new ArrayList<>();
    private final List<Integer> keyX = new ArrayList<>();
    private final List<Integer> keyY = new ArrayList<>();
    private int layoutId;

    private Ime(int dictId, String sysDir, String userDir) {
        this.mainDictId = dictId;
        this.userDir = userDir;
        Lexicon main = new Lexicon();
        readInto(main, sysDir);
        main.lang = new File(sysDir).getName();
        dictionaries.put(dictId, main);
        if (userDir != null) {
            user.load(new File(userDir, USER_FILE));
        }
        setLayoutRows(QWERTY);
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    /** Bit 2 of the switches turns corrections on for every input, not only for unknown words. */
    public static void setSwitch(int value) {
        switches = value;
    }

    /**
     * Opens the dictionary of the given directory; a directory without a system dictionary gives
     * an engine that knows only the user's words. The mixed flag is the native engine's; the word
     * lists of every loaded dictionary are searched together anyway.
     */
    public static Ime create(Context context, int dictId, String sysDir, String userDir, boolean mixed) {
        if (sysDir == null) {
            return null;
        }
        return new Ime(dictId, sysDir, userDir);
    }

    private static boolean readInto(Lexicon lexicon, String dir) {
        if (dir == null) {
            return false;
        }
        boolean sys = lexicon.load(new File(dir, SYS_FILE));
        boolean emoji = lexicon.load(new File(dir, EMOJI_FILE));
        if (!sys && !emoji && eventListener != null) {
            eventListener.onEvent(1, "no dictionary in " + dir);
        }
        return sys || emoji;
    }

    public synchronized boolean loadExtraDictionary(int dictId, String sysDir, String userDir) {
        Lexicon lexicon = new Lexicon();
        if (!readInto(lexicon, sysDir)) {
            return false;
        }
        lexicon.lang = new File(sysDir).getName();
        dictionaries.put(dictId, lexicon);
        return true;
    }

    /** Unloads every dictionary but the main one. */
    public synchronized void unloadAllDictionary() {
        Lexicon main = dictionaries.get(mainDictId);
        dictionaries.clear();
        dictionaries.put(mainDictId, main);
    }

    /** Writes the terms as the custom dictionary of the directory; null writes an empty one. */
    public synchronized void importCustomDict(CustomTerm[] terms, String dir) {
        Lexicon lexicon = new Lexicon();
        if (terms != null) {
            for (int i = terms.length - 1; i >= 0; i--) {
                if (terms[i] != null && !terms[i].stroke.isEmpty() && !terms[i].candidate.isEmpty()) {
                    lexicon.addCustom(terms[i].stroke, terms[i].candidate);
                }
            }
        }
        lexicon.save(new File(dir, CUSTOM_FILE));
    }

    public synchronized void initializeCustomDict(String dir) {
        customTerms.clear();
        customTerms.load(new File(dir, CUSTOM_FILE));
    }

    public synchronized Session createSession() {
        Session session = new Session();
        sessions.add(session);
        return session;
    }

    public synchronized void destroySession(Session session) {
        sessions.remove(session);
    }

    public synchronized void destroy() {
        flushLearn();
        sessions.clear();
        dictionaries.clear();
    }

    public synchronized void clearLearn() {
        user.clear();
        if (userDir != null) {
            new File(userDir, USER_FILE).delete();
        }
    }

    public synchronized boolean flushLearn() {
        if (userDir == null) {
            return false;
        }
        return user.save(new File(userDir, USER_FILE));
    }

    /** The layouts of the letter rows the engine knows; others are taken as QWERTY. */
    void setLayout(int layout) {
        layoutId = layout & 0x7fffffff;
        setLayoutRows(layoutId == LAYOUT_AZERTY ? AZERTY : layoutId == LAYOUT_QWERTZ ? QWERTZ : QWERTY);
    }

    private void setLayoutRows(String[] rows) {
        Map<Character, String> map = new HashMap<>();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                StringBuilder sb = new StringBuilder();
                for (int dr = -1; dr <= 1; dr++) {
                    int rr = r + dr;
                    if (rr < 0 || rr >= rows.length) {
                        continue;
                    }
                    // rows are staggered by half a key: the row below is shifted right
                    for (int cc = c - 1; cc <= c + 1; cc++) {
                        if (cc >= 0 && cc < rows[rr].length() && !(rr == r && cc == c)) {
                            sb.append(rows[rr].charAt(cc));
                        }
                    }
                }
                map.put(rows[r].charAt(c), sb.toString());
            }
        }
        neighbors = map;
    }

    /**
     * The keyboard the strokes come from: the letter keys' centres give the neighbours a slip
     * reaches and let a gesture's points be read as letters. Like the native library, which reads
     * the keys through JNI, each key's code and bounds are read through its getters.
     */
    public synchronized void setKeyboardLayout(int layout, Object[] keys, int padding, int height) {
        setLayout(layout);
        keyCodes.clear();
        keyX.clear();
        keyY.clear();
        if (keys == null) {
            return;
        }
        int width = 0;
        for (Object key : keys) {
            if (key == null) {
                continue;
            }
            int code = intOf(key, "getCode");
            if (code > 0 && Character.isLetter(code)) {
                int w = intOf(key, "getWidth");
                keyCodes.add(Character.toLowerCase((char) code));
                keyX.add(intOf(key, "getX") + w / 2);
                keyY.add(intOf(key, "getY") + intOf(key, "getHeight") / 2);
                width = Math.max(width, w);
            }
        }
        if (keyCodes.isEmpty()) {
            return;
        }
        Map<Character, String> map = new HashMap<>();
        long reach = (long) (width * 3 / 2) * (width * 3 / 2);
        for (int i = 0; i < keyCodes.size(); i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < keyCodes.size(); j++) {
                long dx = keyX.get(i) - keyX.get(j);
                long dy = keyY.get(i) - keyY.get(j);
                if (i != j && dx * dx + dy * dy <= reach) {
                    sb.append(keyCodes.get(j));
                }
            }
            map.put(keyCodes.get(i), sb.toString());
        }
        neighbors = map;
    }

    /** The letter of the key nearest to a point, or 0 without keys. */
    private char nearestKey(int x, int y) {
        char best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < keyCodes.size(); i++) {
            long dx = x - keyX.get(i);
            long dy = y - keyY.get(i);
            long d = dx * dx + dy * dy;
            if (d < bestDistance) {
                bestDistance = d;
                best = keyCodes.get(i);
            }
        }
        return best;
    }

    /**
     * The words a gesture spells: the keys under its points give a path of letters; a word fits
     * when it starts and ends with the path and its letters come in the path's order.
     */
    synchronized Candidate[] gesture(int[] xs, int[] ys, int inputType, int outSize) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < xs.length && i < ys.length; i++) {
            char c = nearestKey(xs[i], ys[i]);
            if (c != 0 && (path.length() == 0 || path.charAt(path.length() - 1) != c)) {
                path.append(c);
            }
        }
        Map<String, Scored> words = new LinkedHashMap<>();
        if (path.length() < 2) {
            return new Candidate[0];
        }
        String p = path.toString();
        for (Map.Entry<Integer, Lexicon> d : dictionaries.entrySet()) {
            for (Map.Entry<String, Integer> e : d.getValue().freq.entrySet()) {
                String k = e.getKey();
                if (k.length() < 2 || k.charAt(0) != p.charAt(0) || k.charAt(k.length() - 1) != p.charAt(p.length() - 1)) {
                    continue;
                }
                int at = 0;
                boolean fits = true;
                for (int i = 0; i < k.length() && fits; i++) {
                    if (i > 0 && k.charAt(i) == k.charAt(i - 1)) {
                        continue;
                    }
                    at = p.indexOf(k.charAt(i), at);
                    fits = at >= 0;
                }
                if (fits) {
                    offer(words, d.getValue().form(k), score(e.getValue() + userBonus(k), (p.length() - k.length()) / 2.0),
                            Candidate.FLAG_SYSTEM | Candidate.TYPE_WORD, d.getValue().lang);
                }
            }
        }
        return ranked(words, inputType, outSize).toArray(new Candidate[0]);
    }

    private static int intOf(Object key, String getter) {
        try {
            return (Integer) key.getClass().getMethod(getter).invoke(key);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return -1;
        }
    }

    public boolean hasFuzzyLayout() {
        return !neighbors.isEmpty();
    }

    public FuzzyKey[] getFuzzyLayout() {
        List<FuzzyKey> keys = new ArrayList<>();
        for (Map.Entry<Character, String> e : neighbors.entrySet()) {
            keys.add(new FuzzyKey(e.getKey(), e.getValue().toCharArray()));
        }
        return keys.toArray(new FuzzyKey[0]);
    }

    /** The text the strokes spell; the selector is the language the caller asks it for. */
    public byte[] getInputStroke(String selector, KeyStroke[] keys) {
        if (keys == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (KeyStroke k : keys) {
            if (k != null) {
                sb.append(k.code);
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- word search ----

    private boolean isNeighbor(char a, char b) {
        String n = neighbors.get(Character.toLowerCase(a));
        return n != null && n.indexOf(Character.toLowerCase(b)) >= 0;
    }

    /**
     * Weighted edit distance, in units: a slip onto a neighbouring key costs 2, a doubled letter
     * typed once or twice 1, two letters swapped 2, any other change 4. Returns a value above max
     * as soon as the distance is known to exceed it.
     */
    int distance(String a, String b, int max) {
        int n = a.length();
        int m = b.length();
        if (Math.abs(n - m) > max) {
            return max + 1;
        }
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i * 4;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j * 4;
        }
        for (int i = 1; i <= n; i++) {
            int rowMin = Integer.MAX_VALUE;
            for (int j = 1; j <= m; j++) {
                char ca = a.charAt(i - 1);
                char cb = b.charAt(j - 1);
                int sub = ca == cb ? 0 : isNeighbor(ca, cb) ? 2 : 4;
                int del = i > 1 && a.charAt(i - 2) == ca ? 1 : 4;
                int ins = j > 1 && b.charAt(j - 2) == cb ? 1 : 4;
                int v = Math.min(d[i - 1][j - 1] + sub, Math.min(d[i - 1][j] + del, d[i][j - 1] + ins));
                if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb) {
                    v = Math.min(v, d[i - 2][j - 2] + 2);
                }
                d[i][j] = v;
                rowMin = Math.min(rowMin, v);
            }
            if (rowMin > max) {
                return max + 1;
            }
        }
        return d[n][m];
    }

    /**
     * A candidate's score: the logarithm of its frequency with the user's picks added, less one
     * per unit of distance; a completion loses one, the word typed itself gains three.
     */
    private static long score(long frequency, double penalty) {
        return Math.round((Math.log(Math.max(1, frequency)) - penalty) * 1000);
    }

    private static final class Scored {
        String text;
        long score;
        int property;
        String lang;
    }

    private void offer(Map<String, Scored> out, String text, long score, int property, String lang) {
        String k = Lexicon.key(text);
        Scored s = out.get(k);
        if (s == null) {
            s = new Scored();
            s.text = text;
            s.score = score;
            s.property = property;
            s.lang = lang;
            out.put(k, s);
        } else if (score > s.score) {
            s.score = score;
            s.property = property;
            s.lang = lang;
        }
    }

    /** How much the user's picks add to a word: a pick weighs as much as a frequent word. */
    private long userBonus(String k) {
        Integer c = user.freq.get(k);
        return c == null ? 0 : c * 3000L;
    }

    private String mainLang() {
        Lexicon main = dictionaries.get(mainDictId);
        return main != null ? main.lang : "";
    }

    private boolean knownWord(String k) {
        for (Lexicon lex : dictionaries.values()) {
            if (lex.freq.containsKey(k)) {
                return true;
            }
        }
        return false;
    }

    synchronized Candidate[] lookup(String input, int inputType, int outSize) {
        String in = Lexicon.key(input);
        Map<String, Scored> words = new LinkedHashMap<>();
        int maxDistance = in.length() <= 2 ? 0 : in.length() <= 4 ? 4 : 6;
        boolean exactKnown = knownWord(in) || user.count(in) >= LEARN_THRESHOLD;
        boolean correctAll = (switches & 4) != 0;
        for (Map.Entry<Integer, Lexicon> d : dictionaries.entrySet()) {
            Lexicon lex = d.getValue();
            for (Map.Entry<String, Integer> e : lex.freq.entrySet()) {
                String k = e.getKey();
                long base = e.getValue() + userBonus(k);
                int property = Candidate.FLAG_SYSTEM | (user.freq.containsKey(k) ? Candidate.FLAG_LEARNED : 0);
                if (k.equals(in)) {
                    offer(words, lex.form(k), score(base, -3), property | Candidate.TYPE_WORD, lex.lang);
                } else if (k.startsWith(in)) {
                    offer(words, lex.form(k), score(base, 1), property | Candidate.TYPE_COMPLETION, lex.lang);
                } else if (maxDistance > 0 && (!exactKnown || correctAll)) {
                    int dist = distance(in, k, maxDistance);
                    if (dist <= maxDistance) {
                        offer(words, lex.form(k), score(base, dist), property | Candidate.TYPE_CORRECTION, lex.lang);
                    }
                }
            }
        }
        // words the user picked that no dictionary has, once picked often enough
        for (Map.Entry<String, Integer> e : user.freq.entrySet()) {
            String k = e.getKey();
            if (e.getValue() < LEARN_THRESHOLD || knownWord(k)) {
                continue;
            }
            if (k.equals(in)) {
                offer(words, user.form(k), score(userBonus(k), -3), Candidate.FLAG_LEARNED | Candidate.TYPE_WORD, mainLang());
            } else if (k.startsWith(in)) {
                offer(words, user.form(k), score(userBonus(k), 1), Candidate.FLAG_LEARNED | Candidate.TYPE_COMPLETION, mainLang());
            }
        }
        List<Candidate> result = ranked(words, inputType, outSize);
        appendEmoji(result, in, outSize);
        return result.toArray(new Candidate[0]);
    }

    private List<Candidate> ranked(Map<String, Scored> words, int inputType, int outSize) {
        List<Scored> list = new ArrayList<>(words.values());
        Collections.sort(list, (a, b) -> Long.compare(b.score, a.score));
        int limit = outSize > 0 ? outSize : 5;
        List<Candidate> result = new ArrayList<>();
        for (Scored s : list) {
            if (result.size() >= limit) {
                break;
            }
            result.add(new Candidate(applyCase(s.text, inputType), s.text, s.property, s.lang));
        }
        return result;
    }

    /** Input type 1 is all capitals, 3 a capital first letter. */
    private static String applyCase(String text, int inputType) {
        if (inputType == 1) {
            return text.toUpperCase(Locale.ROOT);
        }
        if (inputType == 3 && !text.isEmpty()) {
            return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
        }
        return text;
    }

    /** Emoji for the word: the ones the user picked for it first, then the dictionaries'. */
    private void appendEmoji(List<Candidate> out, String word, int outSize) {
        List<String> symbols = new ArrayList<>();
        List<String> picked = customTerms.custom.get(word);
        if (picked != null) {
            symbols.addAll(picked);
        }
        String lang = mainLang();
        for (Map.Entry<Integer, Lexicon> d : dictionaries.entrySet()) {
            List<String> list = d.getValue().emoji.get(word);
            if (list != null) {
                for (String s : list) {
                    if (!symbols.contains(s)) {
                        symbols.add(s);
                        lang = d.getValue().lang;
                    }
                }
            }
        }
        int limit = Math.max(outSize > 0 ? outSize : 5, 3);
        for (int i = 0; i < symbols.size() && i < limit; i++) {
            out.add(new Candidate(symbols.get(i), word, Candidate.TYPE_EMOJI, lang));
        }
    }

    synchronized Candidate[] predict(List<String> history, int outSize) {
        if (history.isEmpty()) {
            return new Candidate[0];
        }
        String prev = Lexicon.key(history.get(history.size() - 1));
        Map<String, Scored> words = new LinkedHashMap<>();
        for (Map.Entry<Integer, Lexicon> d : dictionaries.entrySet()) {
            Map<String, Integer> next = d.getValue().next.get(prev);
            if (next != null) {
                for (Map.Entry<String, Integer> e : next.entrySet()) {
                    offer(words, d.getValue().form(e.getKey()), score(e.getValue() + userBonus(e.getKey()), 0),
                            Candidate.FLAG_SYSTEM | Candidate.TYPE_WORD, d.getValue().lang);
                }
            }
        }
        Map<String, Integer> learned = user.next.get(prev);
        if (learned != null) {
            for (Map.Entry<String, Integer> e : learned.entrySet()) {
                offer(words, user.form(e.getKey()), score(e.getValue() * 3000L + userBonus(e.getKey()), 0),
                        Candidate.FLAG_LEARNED | Candidate.TYPE_WORD, mainLang());
            }
        }
        List<Candidate> result = ranked(words, 0, outSize);
        appendEmoji(result, prev, outSize);
        return result.toArray(new Candidate[0]);
    }

    /** The emoji that stand for the words of a text, the whole text's first (a one-word text's once). */
    synchronized Candidate[] translate(String text) {
        List<Candidate> result = new ArrayList<>();
        String whole = Lexicon.key(text.trim()).replaceAll("\\s+", "_");
        appendEmoji(result, whole, 10);
        for (String w : text.trim().split("\\s+")) {
            String k = Lexicon.key(w.replaceAll("\\p{Punct}+$", ""));
            if (!w.isEmpty() && !k.equals(whole)) {
                appendEmoji(result, k, 3);
            }
        }
        return result.toArray(new Candidate[0]);
    }

    synchronized void learn(String prev, String word, int count) {
        user.addWord(word, count);
        if (prev != null) {
            user.addNext(prev, word, count);
        }
    }

    /**
     * One typing session: the composing stroke, the words committed before it, and the last
     * conversion's candidates.
     */
    public class Session {
        private final List<String> history = new ArrayList<>();
        private Candidate[] converted = new Candidate[0];

        /** The user ended a sentence (enter): the next word starts without context. */
        public void enter() {
            history.clear();
        }

        public void reset() {
            converted = new Candidate[0];
        }

        public void clearHistory() {
            history.clear();
        }

        public void pushHistory(String word) {
            for (String w : word.trim().split("\\s+")) {
                if (!w.isEmpty()) {
                    history.add(w);
                }
            }
            while (history.size() > 3) {
                history.remove(0);
            }
        }

        private String previous(String word) {
            for (int i = history.size() - 1; i >= 0; i--) {
                if (!history.get(i).equalsIgnoreCase(word) || i < history.size() - 1) {
                    return history.get(i);
                }
            }
            return null;
        }

        /**
         * The user picked these candidates (each learned once more); the first array holds the
         * words before them, nearest first, which become the learned word's context.
         */
        public void select(String[] strokes, String[] candidates, String[] ranks, boolean isHardware) {
            change(strokes, candidates, 1);
        }

        public void undoSelect(String[] strokes, String[] candidates, String[] ranks) {
            change(strokes, candidates, -1);
        }

        private void change(String[] before, String[] candidates, int count) {
            if (candidates == null) {
                return;
            }
            String prev = null;
            if (before != null) {
                for (String b : before) {
                    if (b != null && !b.trim().isEmpty()) {
                        prev = b.trim();
                        break;
                    }
                }
            }
            for (String c : candidates) {
                if (c != null && !c.trim().isEmpty() && !c.trim().contains(" ")) {
                    learn(prev != null ? prev : previous(c.trim()), c.trim(), count);
                }
            }
        }

        /** Completions and corrections for the stroke, with emoji for it. */
        public Candidate[] getCandidates(String stroke, KeyStroke[] keys, int inputType, int outSize, String info) {
            if (stroke == null || stroke.isEmpty()) {
                return new Candidate[0];
            }
            return lookup(stroke, inputType, outSize);
        }

        /** The next words after the history. */
        public Candidate[] getCandidates(int inputType, int outSize, String info) {
            return predict(history, outSize);
        }

        public Candidate[] getCandidates() {
            return converted;
        }

        /** Converts a text into its emoji; the candidates are read with getCandidates(). */
        public boolean convert(String input, int mode, int limit, String info) {
            converted = translate(input);
            return converted.length > 0;
        }

        /** A gesture over the keyboard set by setKeyboardLayout; its words are read with getCandidates(). */
        public boolean convert(int[] xs, int[] ys, int inputType, int outSize) {
            converted = xs == null || ys == null ? new Candidate[0] : gesture(xs, ys, inputType, outSize);
            return converted.length > 0;
        }
    }
}
