/*
 * Wraps a native input-method engine as a word source for one locale. The constructor only loads
 * the native library once, and openSession builds the engine and session, loads dictionaries and
 * sets the keyboard layout. getSuggestions then turns typed text, gesture coordinates or an empty
 * input into suggestion objects. loadedDictIds records the dictionary ids the engine holds, so the
 * loaders skip ones already present, and the sync methods rebuild it whenever the current mixed
 * family changes. sessionOpen gates suggestion and conversion calls until setup finishes, and
 * apply tears the session and engine down again.
 */
package app.dictionary2;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app3.CommonApplication;

import app.timing.TimeTracker;

import app.debug.ServerEnvironment;

import app.locale.Subtype;
import app.locale.SubtypeManager;

import app.util2.DisplayUtils;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.FileMd5;
import util.AreaRefresher;

import appstate.AppStateUtils;

import composing.KeyEvent2;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.bean.DicRankingData;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.engine.CustomTerm;
import com.baidu.simeji.dictionary.engine.Ime;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.google.gson.Gson;

import abtest.AbTestManager;

import language.LocaleFlags;

import fuzzy.FuzzyManager;

import prefs.UserPreference;

import component.AppComponent;

import com.baidu.simeji.inputview.KeyboardSizeManager;

import appcontext.AppContextHolder;

import util.Logger;

import com.baidu.simeji.dictionary.engine.EventListener;

import suggestion.SuggestionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SimejiDictionary
	extends WordSource {
	/**
	 * Static, so the native library is loaded at most once per process; every static engine call
	 * such as setSessionKey checks it first.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * Set by loadMiniDict and loadSuperMiniDict only when the matching sys.dic exists, and read
	 * through getMiniDictName.
	 */
	public static String miniDictName = "";
	public static String superMiniDictName = "";
	private Ime engine;
	private Ime.Session session;
	private Rect keyboardBounds = new Rect();
	private String locale;
	private long threadId;
	/**
	 * Mixed family last applied by a sync method; createEngine sets it to null so the first sync
	 * never matches and always reloads.
	 */
	private String mixedLocales;
	private int suggestionLimit = 5;
	private boolean sessionOpen;
	private boolean miniDictLoaded = false;
	/**
	 * Created in createEngine with the main locale's id first, so any loader that reads it must
	 * run after createEngine.
	 */
	private volatile ArrayList<Integer> loadedDictIds;
	/**
	 * Static, so it holds the hash of the sys.dic from whichever instance built an engine last.
	 */
	private static String sysDicChecksum;
	
	/**
	 * The engine is not built here; openSession does that. The event listener is set through a
	 * static call on Ime, and each event it gets sends one statistic tagged with this dictionary's
	 * locale.
	 */
	public SimejiDictionary(String locale, String dictName, boolean  session) {
		super(dictName);
		this.locale = locale;
		sessionOpen = false;
		Logger.debugTag("SimejiDictionary", "create simeji decitionary locale = [" + locale + "]");
		if (!libraryLoaded) {
			loadNativeLibrary();
		}
		
		Ime.setEventListener(new EventListener() {
			@Override
			public void onEvent(int eventCode, String eventMsg) {
				StatisticManager2.sendEvent(210074, getLocale(SimejiDictionary.this));
			}
		});
	}

	/**
	 * UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; only that
	 * case also sends a statistic. Leaving the flag false lets a later constructor try again.
	 */
	private void loadNativeLibrary() {
		try {
			System.loadLibrary("simeji_ime");
			libraryLoaded = true;
		} catch (Exception e) {
			Logger.errorTag("SimejiDictionary", "Load own dictionary error");
			libraryLoaded = false;
		} catch (UnsatisfiedLinkError e) {
			Logger.errorTag("SimejiDictionary", "Load own dictionary UnsatisfiedLinkError");
			StatisticManager2.onEvent(100743);
			libraryLoaded = false;
		}
	}

	/**
	 * The name is cleared first, so it stays empty on every path that does not load a dictionary
	 * with a sys.dic present. Because && binds tighter than ||, the forced debug flag counts only
	 * in a test environment, while area "IN" counts everywhere. Example: an English locale with no
	 * stored area, with the app in the foreground and a country code of "IN", loads the
	 * dictionary.
	 */
	private void loadMiniDict(String dictLocale) {
		miniDictName = "";
		if(loadedDictIds.contains(LanguageIdMap.getLanguageId("miniIN"))){
			return ;
		}
		if(DictionaryUtils.isEnglishLocale(dictLocale)){
			String currentArea = UserPreference.getString(AppContextHolder.getContext(), "key_current_area", "");
			if (AppStateUtils.isAppForeground() && TextUtils.isEmpty(currentArea)) {
				currentArea = AreaRefresher.getCountryCode();
			}
			if(ServerEnvironment.isTest() && UserPreference.getBoolean(AppContextHolder.getContext(), "key_debug_user_with_mini_dic_in_force", false)
					|| TextUtils.equals(currentArea, "IN")){
				UserPreference.putBoolean(AppContextHolder.getContext(), "key_user_with_mini_dic_in", true);
				int dictId = LanguageIdMap.getLanguageId("miniIN");
				// A successful load records the id and sets miniDictLoaded, which makes
				// loadSuperMiniDict return early from then on.
				if(engine != null) {
					boolean loadRet = engine.loadExtraDictionary(dictId,
							DictionaryUtils.getDictDir("miniIN"), DictionaryUtils.getDictDir("miniIN"));
					if(loadRet){
						if (FileUtils.isFileExists(DictionaryUtils.getDictDir("miniin") + File.separator + "sys.dic"))
							miniDictName = "miniIN";

						loadedDictIds.add(dictId);
						miniDictLoaded=true;
						Logger.debugTag("SimejiDictionary", "load miniIN dictionary locale = [" + dictLocale + "]");
						StatisticManager2.sendEvent(101073, dictLocale);
					}
				}
			}
		}
	}
	/**
	 * Same rules as loadMiniDict, except that the area comes only from preferences, and nothing
	 * loads once the mini dictionary has loaded.
	 */
	private void loadSuperMiniDict(String dictLocale) {
		superMiniDictName = "";
		if(loadedDictIds.contains(LanguageIdMap.getLanguageId("superminiIN")) || miniDictLoaded){
			return ;
		}
		if(DictionaryUtils.isEnglishLocale(dictLocale)){
			String currentArea = UserPreference.getString(AppContextHolder.getContext(), "key_current_area", "");
			if(ServerEnvironment.isTest() && UserPreference.getBoolean(AppContextHolder.getContext(), "key_debug_user_with_super_mini_dic_in_force", false)
					|| TextUtils.equals(currentArea, "IN")){
				UserPreference.putBoolean(AppContextHolder.getContext(), "key_user_with_super_mini_dic_in", true);
				int dictId = LanguageIdMap.getLanguageId("superminiIN");
				if(engine != null) {
					boolean loadRet = engine.loadExtraDictionary(dictId,
							DictionaryUtils.getDictDir("superminiIN"), DictionaryUtils.getDictDir("superminiIN"));
					if(loadRet) {
						if (FileUtils.isFileExists(DictionaryUtils.getDictDir("superminiin") + File.separator + "sys.dic"))
							superMiniDictName = "superminiIN";

						loadedDictIds.add(dictId);
						Logger.debugTag("SimejiDictionary","load super SuperMini dictionary locale = [" + dictLocale + "]");
						StatisticManager2.sendEvent(101072, dictLocale);
					}
				}
			}
		}
	}

	/**
	 * The Indic check runs first. Examples: "ko" gives 30, "zh_TW" or "ja_JP" gives 1000, and
	 * "en_US" falls through to 5.
	 */
	private static int limitForLocale(String dictLocale) {
		if (LocaleFlags.isIndicLanguage(dictLocale, true)) {
			return 15;
		}
		if ("ko".equals(dictLocale)) {
			return 30;
		}
		if ("zh_CN".equals(dictLocale) || "zh_HK".equals(dictLocale) || "zh_TW".equals(dictLocale)) {
			return 1000;
		}
		if ("ja_JP".equals(dictLocale)) {
			return 1000;
		}
		return 5;
	}
	/**
	 * The session key is the stored user id with every hyphen removed, so "ab-cd-1" becomes
	 * "abcd1". It is skipped when the library is not loaded or the id is empty.
	 */
	private void applySessionKey(){
		if (!libraryLoaded) {
			return;
		}
		String userId = UserPreference.getOrCreateUserId(AppContextHolder.getContext());
		if (!TextUtils.isEmpty(userId)) {
			userId = userId.replaceAll("-", "");

			Ime.setSessionKey(userId);
			if (Logger.enabled) {
				Logger.debugTag("SimejiDictionary", "初始化SessionKey");
			}
		}
	}

	/**
	 * Static accessor used by the anonymous event listener in the constructor.
	 */
	static String getLocale(SimejiDictionary dictionary) {
		return dictionary.locale;
	}

	/**
	 * The custom dictionary is seeded only when no ranking file exists yet. It takes the stored
	 * JSON list of liked emoji, keeps at most the first 1000 entries, and turns null fields into
	 * "". initializeCustomDict runs on every call, whether or not an import happened. Malformed
	 * JSON, or an element that is not an object (optJSONObject then returns null and toString
	 * throws), ends in the catch, which only logs it.
	 */
	private void importCustomTerms(){
		if(engine == null)
			return;
		String dirPath = DictionaryUtils.getEmojiRankingDir();
		try{
			if(!DictionaryUtils.hasEmojiRankingFile()){
				File file = new File(dirPath);
				file.mkdirs();
				String emoji_liked = UserPreference.getString(CommonApplication.requireApplication(), "simeji_symbol_list", "emoji_liked", "");
				List<DicRankingData> ranking_datas = null;
				if(!TextUtils.isEmpty(emoji_liked)){
					ranking_datas = new ArrayList<>();
					JSONArray jsonArray = new JSONArray(emoji_liked);
					Gson gson = new Gson();
					for(int i=0;i<jsonArray.length();i++){
						DicRankingData bean = gson.fromJson(jsonArray.optJSONObject(i).toString(), DicRankingData.class);
						ranking_datas.add(bean);
					}
					if(ranking_datas.size()>1000){
						ranking_datas = new ArrayList<>(ranking_datas.subList(0,1000));
					}
				}
				if(ranking_datas != null && ranking_datas.size()>0){
					CustomTerm[] term_datas = new CustomTerm[ranking_datas.size()];
					for(int i=0;i<ranking_datas.size();i++){
						term_datas[i] = new CustomTerm(ranking_datas.get(i).mCandidate!=null?ranking_datas.get(i).mCandidate:"",
								   ranking_datas.get(i).mStroke!=null?ranking_datas.get(i).mStroke:"",
								   LanguageIdMap.getLanguageId("EMOJIRANKING"));  //dict_id
					}
					engine.importCustomDict(term_datas,dirPath);
				}else{
					engine.importCustomDict(null,dirPath);
				}
			}
			engine.initializeCustomDict(dirPath);
		}catch(Exception e){
			Logger.logStackTrace(e);
		}
	}

	/**
	 * Needs a session and loads only while DictionaryUtils.isEnglish() holds. The id is recorded
	 * only when the engine reports success, so a failed load is tried again on the next call.
	 */
	private void loadEmojiDict() {
		if (session == null) {
			return;
		}
		if (loadedDictIds.contains(LanguageIdMap.getLanguageId("EMOJIT"))) {
			return;
		}
		if(DictionaryUtils.isEnglish()){
			boolean retStatus = engine.loadExtraDictionary(LanguageIdMap.getLanguageId("EMOJIT"), DictionaryUtils.getDictDir("EMOJIT"), DictionaryUtils.getDictDir("EMOJIT"));
			if(retStatus){
				loadedDictIds.add(LanguageIdMap.getLanguageId("EMOJIT"));
				Logger.debugTag("SimejiDictionary", "load ET dictionary locale = [ET]");
			}
		}
	}
	
	/**
	 * Null from getCurrentMixedFamily is treated as "", so after createEngine (mixedLocales null)
	 * the first call always reloads. On a change it unloads everything and resets the id list to
	 * the main locale. It then loads each mixed input through loadExtraDictionary, or only the
	 * mini dictionary when there are no mixed inputs, and stores the family and a new limit. With
	 * no change, English locales just retry the mini dictionary, which returns early once its id
	 * is present. Once the emoji dictionary id is in the list, this method does nothing.
	 */
	private void syncMixedLocales() {
		if (session == null) {
			return;
		}
		if (loadedDictIds.contains(LanguageIdMap.getLanguageId("EMOJIT"))) {
			return;
		}
		String mixedFamily = SubtypeManager.getCurrentMixedFamily();
		if (mixedFamily == null) {
			mixedFamily = "";
		}
		if (!mixedFamily.equals(mixedLocales)) {
			engine.unloadAllDictionary();
			loadedDictIds.clear();
			loadedDictIds.add(LanguageIdMap.getLanguageId(locale));
			UserPreference.putBoolean(AppContextHolder.getContext(), "key_user_with_mini_dic_in", false);
			String[] mixedInputs = SubtypeManager.getCurrentMixedInputs();
			if (mixedInputs != null) {
				for (int i = 0; i < mixedInputs.length; i++) {
					loadExtraDictionary(mixedInputs[i]);
				}
			} else {
				loadMiniDict(locale);
			}

			mixedLocales = mixedFamily;
			suggestionLimit = limitForLocale(locale);
			if (Logger.enabled) {
				Logger.debugTag("SimejiDictionary", "change to mixedLocales = [" + mixedLocales + "], limit = [" + suggestionLimit + "]");
			}
		} else {
			if (DictionaryUtils.isEnglishLocale(locale)) {
				loadMiniDict(locale);
			}
		}
	}
	/**
	 * Mirrors syncMixedLocales using the super-mini loaders, but has no emoji-dictionary check.
	 * When it runs right after syncMixedLocales with the same family, it takes the else branch,
	 * because mixedLocales was already updated.
	 */
	private void syncSuperMiniLocales() {
		if (session == null) {
			return;
		}
		String mixedFamily = SubtypeManager.getCurrentMixedFamily();
		if (mixedFamily == null) {
			mixedFamily = "";
		}
		if (!mixedFamily.equals(mixedLocales)) {
			engine.unloadAllDictionary();
			loadedDictIds.clear();
			loadedDictIds.add(LanguageIdMap.getLanguageId(locale));
			UserPreference.putBoolean(AppContextHolder.getContext(), "key_user_with_super_mini_dic_in", false);
			String[] mixedInputs = SubtypeManager.getCurrentMixedInputs();
			if (mixedInputs != null) {
				for (int i = 0; i < mixedInputs.length; i++) {
					loadExtraSuperMini(mixedInputs[i]);
				}
			} else {
				loadSuperMiniDict(locale);
			}

			mixedLocales = mixedFamily;
			suggestionLimit = limitForLocale(locale);
			if (Logger.enabled) {
				Logger.debugTag("SimejiDictionary", "change to mixedLocales = [" + mixedLocales + "], limit = [" + suggestionLimit + "]");
			}
		}else{
			if(DictionaryUtils.isEnglishLocale(locale)){
				loadSuperMiniDict(locale);
			}
		}
	}

	/**
	 * Session is destroyed through the engine that created it, so this must run before
	 * destroyEngine.
	 */
	private void closeSession() {
		if (engine != null && session != null) {
			Logger.debugTag("SimejiDictionary", "destroySession");
			engine.destroySession(session);
			session=null;
		}
	}

	/**
	 * Uses the mini dictionary directory only when the full sys.dic is missing and a mini one
	 * exists. Mixed is true when the enabled subtypes include en_US or en_GB and at least one
	 * other tag. For example, [en_US, hi_IN] gives true at the second entry, and [en_US, en_GB]
	 * gives false. Once the engine exists, the order is switches, custom terms, session, then the
	 * syncs and the emoji dictionary, which all need the session. The checksum is computed even
	 * when creation fails.
	 */
	@WorkerThread
	private void createEngine(){
		String dirPath = DictionaryUtils.getDictDir(locale);
		loadedDictIds=new ArrayList<>();
		int dictId = LanguageIdMap.getLanguageId(locale);
		loadedDictIds.add(dictId);
		// A language id of 0 is reported as a statistic, but engine creation still goes ahead.
		if (dictId == 0) {
			StatisticManager2.sendEvent(100634, locale);
		}
		if(!DictionaryUtils.hasSysDic(locale) && DictionaryUtils.hasMiniSysDic(locale)){
			dirPath = DictionaryUtils.getMiniDictDir(locale);
		}
		if(Logger.enabled){
			Logger.debugTag("SimejiDictionary","createEngine dictDir is " + dirPath);
		}
		boolean mixed = false;
		List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
		if (subtypes != null && subtypes.size() >= 2) {
			boolean en = false;
			boolean other = false;
			for (Subtype subtype : subtypes) {
				String tag = subtype.getLocaleTag();
				if ("en_US".equalsIgnoreCase(tag) || "en_GB".equalsIgnoreCase(tag)) {
					en = true;
				} else {
					other = true;
				}
				if (en && other) {
					mixed = true;
				} else {
					mixed = false;
				}
				if (mixed) {
					break;
				}
			}
		}
		DictionaryUtils.copyEmojiTranslate(locale);
		engine = Ime.create(AppContextHolder.getContext(),dictId, dirPath, dirPath, mixed);

		File simejiSysDic = new File(dirPath + File.separator + "sys.dic");
		sysDicChecksum = FileMd5.hashFile(simejiSysDic);

		KeyboardTracker.endTiming("event_reload_dictionary");
		mixedLocales = null;
		threadId = Thread.currentThread().getId();
		if(engine!=null){
			applySwitches();
			importCustomTerms();
			session = engine.createSession();
			syncMixedLocales();
			if (AbTestManager.getInstance().isSuperMiniDic()){
				syncSuperMiniLocales();
			}
			loadEmojiDict();
		}else{
			if (threadId != Thread.currentThread().getId()) {
				ErrorReporter.report("Bug #34285-SimejiDictionary.class--" +
						"Ime create fail.  in openSession()---线程不同");
			} else {
				ErrorReporter.report("Bug #34285-SimejiDictionary.class--" +
						"Ime create fail.  in openSession()");
			}
		}
		applySessionKey();
	}



	private Key[] getKeys(Context context) {
		return AppComponent.getComponent().getKeyboard().getKeys();
	}
	
	/**
	 * The field is cleared even when there was no engine, so later calls see null either way.
	 */
	private void destroyEngine() {
		if (engine != null) {
			engine.destroy();
		}
		engine = null;
	}
	
	private int shiftLeft(int a, int b) {
		return a << b;
	}

	/**
	 * In the foreground the mini name is returned even when empty. In the background an empty mini
	 * name falls back to the super-mini name.
	 */
	public static String getMiniDictName(){
		if(AppStateUtils.isAppForeground()) {
			return miniDictName;
		}else{
			if("".equals(miniDictName)){
				return superMiniDictName;
			}else{
				return miniDictName;
			}
		}
	}

	/**
	 * The length is the shorter of the stroke and the x array, and the y array must be at least
	 * that long. One undefined char or negative coordinate turns the whole result into null.
	 * Example: "abc" with two x values gives 2 strokes, but a y value of -1 at index 1 gives null.
	 */
	private KeyStroke[] toKeyStrokes(String stroke, int[] xCoords, int[] yCoords) {
		int len = Math.min(stroke.length(), xCoords.length);
		KeyStroke[] ks = new KeyStroke[len];
		for (int i = 0; i < len; i++) {
			char charAt = stroke.charAt(i);
			if (!Character.isDefined(charAt) || xCoords[i] < 0 || yCoords[i] < 0) {
				return null;
			}
			KeyStroke keyStroke = new KeyStroke(stroke.charAt(i), xCoords[i], yCoords[i]);
			ks[i] = keyStroke;
		}
		return ks;
	}

	public static String getSessionKey() {
		if (!libraryLoaded) {
			return null;
		}
		return Ime.getSessionKey();
	}

	/**
	 * The main locale itself loads only its mini dictionary. A locale with the same language
	 * prefix as the main one loads nothing. Otherwise the id is added before the engine call,
	 * whatever that call returns, and then the mini dictionary is tried for the extra locale.
	 */
	public void loadExtraDictionary(String extraLocale) {
		if (engine == null) {
			return;
		}
		if (TextUtils.equals(locale, extraLocale)) {
			loadMiniDict(locale);
			return;
		}
		String mainPrefix = DictionaryUtils.getLanguagePrefix(locale);
		String extraPrefix = DictionaryUtils.getLanguagePrefix(extraLocale);
		if (TextUtils.equals(mainPrefix, extraPrefix)) {
			return;
		}
		
		String dirPath = DictionaryUtils.getDictDir(extraLocale);
		loadedDictIds.add(LanguageIdMap.getLanguageId(extraLocale));
		engine.loadExtraDictionary(LanguageIdMap.getLanguageId(extraLocale), dirPath, dirPath);
		if (Logger.enabled) {
			Logger.debugTag("SimejiDictionary", "load extra dictionary locale = [" + extraLocale + "]");
		}
		loadMiniDict(extraLocale);
	}
	/**
	 * Same choices as loadExtraDictionary, but finishes with the super-mini dictionary for the
	 * extra locale.
	 */
	public void loadExtraSuperMini(String extraLocale) {
		if (engine == null) {
			return;
		}
		if (TextUtils.equals(locale, extraLocale)) {
			loadSuperMiniDict(locale);
			return;
		}
		String mainPrefix = DictionaryUtils.getLanguagePrefix(locale);
		String extraPrefix = DictionaryUtils.getLanguagePrefix(extraLocale);
		if (TextUtils.equals(mainPrefix, extraPrefix)) {
			return;
		}

		String dirPath = DictionaryUtils.getDictDir(extraLocale);

		engine.loadExtraDictionary(LanguageIdMap.getLanguageId(extraLocale), dirPath, dirPath);
		if (Logger.enabled) {
			Logger.debugTag("SimejiDictionary", "load extra dictionary locale = [" + extraLocale + "]");
		}
		loadSuperMiniDict(extraLocale);
	}

	/**
	 * This and the session methods below are silent no-ops until both the engine and the session
	 * exist.
	 */
	public void enterSession() {
		if (session == null || engine == null) {
			return;
		}
		session.enter();
	}

	public void selectCandidates(String[] strokes, String[] candidates, String[] ranks, boolean isHardware) {
		if (session == null || engine == null) {
			return;
		}
		session.select(strokes, candidates, ranks, isHardware);
	}

	public void pushHistory(CharSequence word) {
		if (TextUtils.isEmpty(word)) {
			return;
		}
		if (session == null || engine == null) {
			return;
		}
		session.pushHistory(word.toString());
	}
	public void resetSession(){
		if (session == null || engine == null) {
			return;
		}
		session.reset();
	}
	
	/**
	 * The layout id comes from the current subtype's layout base and gets its high bit set when
	 * the number row is on. The input height depends on orientation. After the layout is set, the
	 * fuzzy-layout state is refreshed from the engine. Without an engine, it only reports an
	 * error.
	 */
	@WorkerThread
	public void setKeys() {
		Key[] keys = getKeys(AppContextHolder.getContext());
		if (engine != null) {
			keyboardBounds.setEmpty();
			int padding = KeyboardSizeManager.getBottomPadding(AppContextHolder.getContext());
			int height = DisplayUtils.isLandscape(AppContextHolder.getContext()) ? KeyboardSizeManager.getLandscapeDefaultInputHeight(AppContextHolder.getContext()) :KeyboardSizeManager.getPortraitDefaultInputHeight(AppContextHolder.getContext());
			String layoutName = SubtypeManager.getLayoutBase(SubtypeManager.getCurrentSubtype());
			int layout = KeyboardLayoutMap.getLayoutId(layoutName);
			boolean isNumberRow = AppContextHolder.getSettings().isNumberRowEnabled();
			if (isNumberRow) {
				layout = KeyboardLayoutMap.withHighBit(layout);
			}
			engine.setKeyboardLayout(layout, keys, padding, height);
			FuzzyManager.getInstance().getState().update(engine.hasFuzzyLayout(),engine.getFuzzyLayout());
			if (engine != null && keys != null && Logger.enabled) {
				Logger.debugTag("SimejiDictionary", "按键个数:" + keys.length);
				Logger.debugTag("SimejiDictionary", "layoutName:" + layoutName);
				Logger.debugTag("SimejiDictionary", "layoutCode:" + layout);
				Logger.debugTag("SimejiDictionary", "isNumberRowEnable:" + isNumberRow);
				Logger.debugTag("SimejiDictionary", "hasFuzzyLayout:" + engine.hasFuzzyLayout());
			}
		} else {
			if (threadId != Thread.currentThread().getId()) {
				ErrorReporter.report("SimejiDictionary.class----setKeys()--" +
						"engine为空---线程不同");
			} else {
				ErrorReporter.report("SimejiDictionary.class----setKeys()--" +
						"engine为空");
			}
		}

	}
	
	public void undoSelect(String[] strokes, String[] candidates, String[] ranks) {
		if (session == null || engine == null) {
			return;
		}
		session.undoSelect(strokes, candidates, ranks);
	}

	/**
	 * Packs four flags into bits 0 to 3, with bit 1 always set. Example: bdl 1, correction 0 and
	 * load-param 1 give 1|2|0|8 = 11. Stored values are expected to be 0 or 1; a 2 in bdl would
	 * land on bit 1.
	 */
	public void applySwitches() {
		int bdlValue = UserPreference.getInt(AppContextHolder.getContext(), "key_bdl_switch_status", 0);
		int processAllValue = UserPreference.getInt(AppContextHolder.getContext(), "key_correction_switch_status", 0);
		int clPatchValue = UserPreference.getInt(AppContextHolder.getContext(), "key_ime_load_para_open_status", 0);
		int defaultBdlValue = 1;

		// one bit per switch: bit 0..3
		int value = shiftLeft(bdlValue, 0)
				| shiftLeft(defaultBdlValue, 1)
				| shiftLeft(processAllValue, 2)
				| shiftLeft(clPatchValue, 3);
		if (Logger.enabled) {
			Logger.debugTag("SimejiDictionary", "Ime.setSwitch : " + value);
		}
		Ime.setSwitch(value);
	}

	@Override
	public void apply() {
		closeSession();
		destroyEngine();
		sessionOpen=false;
		super.apply();
	}
	
	public void clearHistory() {
		if (session == null || engine == null) {
			return;
		}
		session.clearHistory();
	}

	/**
	 * Both learn calls require a session as well as an engine; flushLearn reports false when
	 * either is missing.
	 */
	public void clearLearnData(){
		if (session != null && engine != null) {
			engine.clearLearn();
		}
	}

	public boolean flushLearn() {
		if (session != null && engine != null) {
			return engine.flushLearn();
		}
		return false;
	}
	
	/**
	 * Returns a fresh int array of the recorded ids, or null before an engine exists.
	 */
	public int[] getLoadedDictIds() {
		if (engine == null) {
			return null;
		}
		int[] loadedDicts = new int[loadedDictIds.size()];
		for (int i = 0; i < loadedDictIds.size(); i++) {
			loadedDicts[i] = loadedDictIds.get(i);
		}
		return loadedDicts;
	}

	public String getSysChecksum() {
		return sysDicChecksum;
	}

	public String getInputStroke(KeyStroke[] keys, String selector) {
		if (engine == null || keys == null || keys.length < 1) {
			return null;
		}
		// The engine's bytes are decoded with the platform default charset; a null result stays
		// null.
		byte[] out = engine.getInputStroke(selector, keys);
		return out != null ? new String(out) : null;
	}

	public int getSuggestionLimit() {
		return suggestionLimit;
	}
	
	/**
	 * Requires sessionOpen, and passes fixed arguments to the session's convert. A failed convert
	 * gives null rather than an empty array.
	 */
	public Candidate[] convertCandidates(String input) {
		if (!sessionOpen || input == null || engine == null) {
			return null;
		}
		if (session.convert(input, 6, 3, "")) {
			return session.getCandidates();
		}
		return null;
	}
	
	/**
	 * createEngine and setKeys are marked as worker-thread methods, so this method belongs on a
	 * worker thread too.
	 */
	public void openSession() {
		TimeManager.getInstance().startDictionaryInit();
		// setKeys needs the engine, and sessionOpen is set last so that getSuggestions and
		// convertCandidates return nothing until the keys are set.
		createEngine();
		setKeys();
		sessionOpen = true;
		TimeManager.getInstance().endDictionaryInit();
	}

	public boolean isSessionOpen() {
		return this.sessionOpen;
	}
	
	public boolean isLibraryLoaded() {
		return libraryLoaded;
	}

	@WorkerThread
	public ArrayList<SuggestedWords.SuggestedWordInfo> getSuggestions(EditorState state, NgramContext style, SuggestionContext context, int baseLineBonus, float[] cBoost, int outSize) {
		// Dictionaries are resynced on every request, so a change of mixed family takes effect on
		// the next suggestion call.
		syncMixedLocales();
		if(AbTestManager.getInstance().isSuperMiniDic()){
			syncSuperMiniLocales();
		}
		String input = state.getTypedWord();
		String stroke = state.getComposingText();
		if(TimeTracker.enabled){
			Bundle bundle = new Bundle();
			bundle.putString("input", input);
			TimeTracker.start("event_get_suggestions4own", bundle);
		}
		TimeManager.getInstance().startDictionarySuggest();

		// Precedence: isAllUpperCase() gives 1, otherwise isAutoCapitalized() gives 4, otherwise a leading upper-case letter
		// gives 3, and anything else gives 0.
		int inputType = 0;
		if(state.isAllUpperCase()){
			inputType=1;
		}else if(state.isAutoCapitalized()){
			inputType=4;
		}else if(!TextUtils.isEmpty(input) && Character.isUpperCase(input.charAt(0))){
			inputType=3;
		}

		Candidate[] candidates = null;
		boolean isPrediction = false;
		ArrayList<SuggestedWords.SuggestedWordInfo> suggestions = new ArrayList<>();

		String info = state.getFullComposingWord().getConvertedPart();
		// In this path only the coordinate arrays of state.getInputPointers() are converted. A failed convert
		// yields an empty array instead of null.
		if (state.isBatchMode()) {
			if (sessionOpen && session != null && engine != null) {
				if(session.convert(state.getInputPointers().getXCoordinates(), state.getInputPointers().getYCoordinates(), inputType, outSize)){
					candidates = session.getCandidates();
				}else{
					candidates = new Candidate[0];
				}
			}
		} else {
			if (!TextUtils.isEmpty(input)) {
				KeyStroke[] keyStrokes = toKeyStrokes(state.getTypedWord(), state.getInputPointers().getXCoordinates(), state.getInputPointers().getYCoordinates());
				if (sessionOpen && session != null && engine != null) {
					// An empty composing text falls back to the typed word as the stroke.
					if (stroke == null || stroke.isEmpty()) {
						stroke = input;
					}
					candidates = session.getCandidates(stroke, keyStrokes, inputType, outSize, info);
					if (candidates == null || candidates.length == 0) {
						StatisticManager2.onEvent(100300);
					} else {
						if(ServerEnvironment.isTest()){
							for(int i=0;i< candidates.length;i++){
								Logger.debugTag("SimejiDictionary", "candidates["+i+"] : " + candidates[i].toString());
							}
						}

					}
				}
			} else {
				// With an empty typed word but pending key events, an empty list is returned at
				// once, before any engine call.
				ArrayList<KeyEvent2> keyEvents = state.getEvents();
				if (keyEvents != null && keyEvents.size() != 0) {
					return suggestions;
				}
				// Prediction runs only when getSelectedText() is empty. isPrediction stays false if the engine
				// returns no candidates.
				if (TextUtils.isEmpty(state.getSelectedText())) {
					if(sessionOpen && session !=null && engine !=null) {
						candidates = session.getCandidates(0, outSize, info);
					}
					// A candidate counts as emoji when its masked property is 3, the same test
					// isEmoji uses below. One statistic is sent if any candidate is not emoji, and
					// another if any is.
					if (candidates != null && candidates.length != 0) {
						boolean hasCandidate = false;
						boolean hasEmoji = false;
						for (int i=0;i< candidates.length;i++) {
							if (candidates[i].getProperty(15) != 3) {
								hasCandidate = true;
								break;
							}
						}
						for (int i=0;i< candidates.length;i++) {
							if (candidates[i].getProperty(15) == 3) {
								hasEmoji = true;
								break;
							}
						}
						if (hasCandidate) {
							StatisticManager2.onEvent(100220);
						}
						if (hasEmoji) {
							StatisticManager2.onEvent(100329);
						}
						isPrediction = true;
					}
				}
			}
		}
		// Scores fall with position: with 3 candidates they are 2, 1 and 0, so the engine's order
		// is kept. isEmoji is also true for emoticons (type 8). Type 6 maps to readingType 1, type
		// 5 to 2, and any other type to 0.
		int count = candidates == null ? 0 : candidates.length;
		for (int i=0;i<count;i++) {
			Candidate can = candidates[i];
			SuggestedWords.SuggestedWordInfo word = new SuggestedWords.SuggestedWordInfo(can.text, count - 1 - i,
					0, this,
					0, 0,
					isPrediction,false,i,can.reading);
			word.l = can.getProperty(61440) != 0;
			word.isEmoticon = can.getProperty(15) == 8;
			word.isEmoji = (can.getProperty(15) == 3) || word.isEmoticon;
			word.isPrediction = isPrediction;
			word.p = can.getProperty(768) == 512;
            word.properties = can.property;
            word.q = can.getProperty(240) == 48;
            word.r = can.getProperty(240) == 64;
			word.isSystem = can.getProperty(3145728) == 1048576;
            word.isTripleEmoji = can.getProperty(524288) == 524288;//是否是三个单个emoji的候选；
            word.A = can.getProperty(15) == 9;
			word.language = can.lang;
			int type = can.getProperty(15);
			word.readingType = type == 6 ? 1 : type == 5 ? 2 : 0;
			if (Logger.enabled){
				Logger.debugTag("SimejiDictionary","后端word的位置:"+i);
				Logger.debugTag("SimejiDictionary","后端word:"+word.word);
				Logger.debugTag("SimejiDictionary","后端isSystem:"+word.isSystem);
				Logger.debugTag("SimejiDictionary","后端是否是3个单个emoji的候选:"+word.isTripleEmoji);
			}
			suggestions.add(word);
		}
		TimeManager.getInstance().endDictionarySuggest();

		if(TimeTracker.enabled){
			Bundle bundle = new Bundle();
			bundle.putString("input", input);
			TimeTracker.stop("event_get_suggestions4own", bundle);
		}
		return suggestions;
	}
}
