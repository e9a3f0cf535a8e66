/*
 * The start's stand-in for the image library's JPEG transcoder library (libnative-imagetranscoder.so),
 * which a phone has inside the APK: the JNI methods of
 * com.facebook.imagepipeline.nativecode.NativeJpegTranscoder, which the pipeline's resize-and-rotate
 * step loads (SoLoader, from the app's native library folder) and calls for a JPEG to be shown
 * smaller or turned. Own code from the Java signatures, on the system's libjpeg: reads the whole
 * JPEG from the InputStream, decodes it scaled by scaleNumerator/8, turns it (a rotation angle or an
 * EXIF orientation) and writes it encoded at the given quality to the OutputStream. Built with
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libnative-imagetranscoder.so stubs/native/imagetranscoder.c -ljpeg
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

struct failure {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
    char message[JMSG_LENGTH_MAX];
};

static void on_error(j_common_ptr info) {
    struct failure *f = (struct failure *) info->err;
    (*info->err->format_message)(info, f->message);
    longjmp(f->jump, 1);
}

static void throw_io(JNIEnv *env, const char *message) {
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass io = (*env)->FindClass(env, "java/io/IOException");
    if (io != NULL) {
        (*env)->ThrowNew(env, io, message);
    }
}

/* The whole stream into a malloc'd buffer; NULL with an exception pending on failure. */
static unsigned char *read_all(JNIEnv *env, jobject in, size_t *length) {
    jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    size_t size = 0, capacity = 8192;
    unsigned char *data = malloc(capacity);
    if (read == NULL || chunk == NULL || data == NULL) {
        free(data);
        throw_io(env, "could not read the JPEG");
        return NULL;
    }
    for (;;) {
        jint n = (*env)->CallIntMethod(env, in, read, chunk);
        if ((*env)->ExceptionCheck(env)) {
            free(data);
            return NULL;
        }
        if (n < 0) {
            break;
        }
        if (size + (size_t) n > capacity) {
            capacity = (size + (size_t) n) * 2;
            unsigned char *bigger = realloc(data, capacity);
            if (bigger == NULL) {
                free(data);
                throw_io(env, "out of memory reading the JPEG");
                return NULL;
            }
            data = bigger;
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) data + size);
        size += (size_t) n;
    }
    *length = size;
    return data;
}

/* Where the output pixel (x, y) of an image turned to EXIF orientation 1..8 comes from. */
static void source_of(int orientation, int x, int y, int w, int h, int *sx, int *sy) {
    switch (orientation) {
        case 2: *sx = w - 1 - x; *sy = y; break;             /* mirrored */
        case 3: *sx = w - 1 - x; *sy = h - 1 - y; break;     /* turned 180 */
        case 4: *sx = x; *sy = h - 1 - y; break;             /* flipped */
        case 5: *sx = y; *sy = x; break;                     /* transposed */
        case 6: *sx = y; *sy = h - 1 - x; break;             /* turned 90 clockwise */
        case 7: *sx = w - 1 - y; *sy = h - 1 - x; break;     /* transversed */
        case 8: *sx = w - 1 - y; *sy = x; break;             /* turned 270 clockwise */
        default: *sx = x; *sy = y; break;
    }
}

static void transcode(JNIEnv *env, jobject in, jobject out, int orientation, int scale, int quality) {
    size_t length = 0;
    unsigned char *jpeg = read_all(env, in, &length);
    if (jpeg == NULL) {
        return;
    }
    struct jpeg_decompress_struct d;
    struct jpeg_compress_struct c;
    struct failure f;
    unsigned char *volatile pixels = NULL, *volatile turned = NULL, *volatile encoded = NULL;
    unsigned long encoded_size = 0;
    memset(&d, 0, sizeof d);
    memset(&c, 0, sizeof c);
    d.err = jpeg_std_error(&f.mgr);
    c.err = &f.mgr;
    f.mgr.error_exit = on_error;
    if (setjmp(f.jump)) {
        jpeg_destroy_decompress(&d);
        jpeg_destroy_compress(&c);
        free(jpeg);
        free(pixels);
        free(turned);
        free(encoded);
        throw_io(env, f.message);
        return;
    }
    jpeg_create_decompress(&d);
    jpeg_mem_src(&d, jpeg, length);
    jpeg_read_header(&d, TRUE);
    d.scale_num = (unsigned int) scale;
    d.scale_denom = 8;
    d.out_color_space = d.jpeg_color_space == JCS_GRAYSCALE ? JCS_GRAYSCALE : JCS_RGB;
    jpeg_start_decompress(&d);
    int w = (int) d.output_width, h = (int) d.output_height, k = d.output_components;
    J_COLOR_SPACE space = d.out_color_space;
    pixels = malloc((size_t) w * h * k);
    if (pixels == NULL) {
        strcpy(f.message, "out of memory decoding the JPEG");
        longjmp(f.jump, 1);
    }
    while (d.output_scanline < d.output_height) {
        JSAMPROW row = pixels + (size_t) d.output_scanline * w * k;
        jpeg_read_scanlines(&d, &row, 1);
    }
    jpeg_finish_decompress(&d);
    jpeg_destroy_decompress(&d);

    int sideways = orientation >= 5 && orientation <= 8;
    int ow = sideways ? h : w, oh = sideways ? w : h;
    turned = malloc((size_t) ow * oh * k);
    if (turned == NULL) {
        strcpy(f.message, "out of memory turning the JPEG");
        longjmp(f.jump, 1);
    }
    for (int y = 0; y < oh; y++) {
        for (int x = 0; x < ow; x++) {
            int sx, sy;
            source_of(orientation, x, y, w, h, &sx, &sy);
            memcpy(turned + ((size_t) y * ow + x) * k, pixels + ((size_t) sy * w + sx) * k, (size_t) k);
        }
    }

    jpeg_create_compress(&c);
    unsigned char *buffer = NULL;
    jpeg_mem_dest(&c, &buffer, &encoded_size);
    c.image_width = (JDIMENSION) ow;
    c.image_height = (JDIMENSION) oh;
    c.input_components = k;
    c.in_color_space = space;
    jpeg_set_defaults(&c);
    jpeg_set_quality(&c, quality, TRUE);
    jpeg_start_compress(&c, TRUE);
    while (c.next_scanline < c.image_height) {
        JSAMPROW row = turned + (size_t) c.next_scanline * ow * k;
        jpeg_write_scanlines(&c, &row, 1);
    }
    jpeg_finish_compress(&c);
    encoded = buffer;
    jpeg_destroy_compress(&c);

    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) encoded_size);
    if (bytes != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) encoded_size, (const jbyte *) encoded);
        jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "write", "([BII)V");
        if (write != NULL) {
            (*env)->CallVoidMethod(env, out, write, bytes, 0, (jint) encoded_size);
        }
    }
    free(jpeg);
    free(pixels);
    free(turned);
    free(encoded);
}

/* rotationAngle: 0, 90, 180 or 270 degrees clockwise. */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpeg(
        JNIEnv *env, jclass cls, jobject in, jobject out, jint rotationAngle, jint scaleNumerator, jint quality) {
    int orientation = rotationAngle == 90 ? 6 : rotationAngle == 180 ? 3 : rotationAngle == 270 ? 8 : 1;
    transcode(env, in, out, orientation, scaleNumerator, quality);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpegWithExifOrientation(
        JNIEnv *env, jclass cls, jobject in, jobject out, jint exifOrientation, jint scaleNumerator, jint quality) {
    transcode(env, in, out, exifOrientation, scaleNumerator, quality);
}
