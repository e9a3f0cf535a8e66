package com.android.inputmethod.latin;

/**
 * The base of a language's composing helper (LocaleFlags hands one out per language family, see
 * app.text2.ComposingHelper); the helpers keep their own state.
 */
public class BaseComposingHelper {
}
