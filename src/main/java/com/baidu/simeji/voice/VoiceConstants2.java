/*
 * Declares an empty final class with no fields or methods.
 */
package com.baidu.simeji.voice;

public final class VoiceConstants2 {
}
