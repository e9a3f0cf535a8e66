/*
 * The start's stand-in for the image library's native library (libimagepipeline.so), which a phone
 * has inside the APK: the JNI methods of com.facebook.imagepipeline.memory.NativeMemoryChunk, the
 * off-heap byte chunks its pooled buffers keep a read file or a download in (SoLoader loads this
 * library from the app's native library folder before the class's first use). Own code from the
 * Java signatures: malloc/free, memcpy between chunks and to and from Java byte arrays. Built with
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libimagepipeline.so stubs/native/imagepipeline.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static void *ptr(jlong address) {
    return (void *) (intptr_t) address;
}

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(
        JNIEnv *env, jclass cls, jint size) {
    void *chunk = malloc((size_t) size);
    if (chunk == NULL) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) {
            (*env)->ThrowNew(env, oom, "could not allocate a native memory chunk");
        }
        return 0;
    }
    return (jlong) (intptr_t) chunk;
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(
        JNIEnv *env, jclass cls, jlong address) {
    free(ptr(address));
}

/* Chunk bytes at address -> array[offset .. offset+count). */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) ptr(address));
}

/* array[offset .. offset+count) -> chunk bytes at address. */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) ptr(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(
        JNIEnv *env, jclass cls, jlong destination, jlong source, jint count) {
    memmove(ptr(destination), ptr(source), (size_t) count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(
        JNIEnv *env, jclass cls, jlong address) {
    return *(const jbyte *) ptr(address);
}
