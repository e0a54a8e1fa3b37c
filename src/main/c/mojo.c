/*
 * Native side of mojo.ImageLoader: PNG decoding through libpng's simplified (png_image) API.
 * The pixels are kept in malloc'ed memory that the Java object sees as a direct ByteBuffer until
 * release() frees it.
 */
#include <jni.h>
#include <png.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jfieldID widthField;
static jfieldID heightField;
static jfieldID formatField;
static jfieldID dataField;

JNIEXPORT void JNICALL Java_mojo_ImageLoader_nativeInit(JNIEnv *env, jclass clazz)
{
    widthField = (*env)->GetFieldID(env, clazz, "width", "I");
    heightField = (*env)->GetFieldID(env, clazz, "height", "I");
    formatField = (*env)->GetFieldID(env, clazz, "format", "I");
    dataField = (*env)->GetFieldID(env, clazz, "data", "Ljava/nio/ByteBuffer;");
}

/* Frees the pixels of the previous image, if any, and clears the data field. */
static void releasePixels(JNIEnv *env, jobject self)
{
    jobject data = (*env)->GetObjectField(env, self, dataField);
    if (data != NULL) {
        free((*env)->GetDirectBufferAddress(env, data));
        (*env)->SetObjectField(env, self, dataField, NULL);
        (*env)->DeleteLocalRef(env, data);
    }
}

/*
 * Decodes a PNG held in memory into the object's fields. The output keeps the image's kind:
 * gray, gray with alpha, RGB or RGBA (palette images become RGB or RGBA), 8 bits per channel.
 * Rows must be a multiple of four bytes for GL's default unpack alignment, so an image whose rows
 * would not be is widened to RGBA, whose rows always are. Returns self, or NULL on failure.
 */
static jobject decodePng(JNIEnv *env, jobject self, const void *bytes, size_t size)
{
    png_image image;
    int channels;
    png_bytep pixels;

    releasePixels(env, self);
    memset(&image, 0, sizeof image);
    image.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_memory(&image, bytes, size)) {
        return NULL;
    }
    if (image.format & PNG_FORMAT_FLAG_COLOR) {
        image.format = (image.format & PNG_FORMAT_FLAG_ALPHA) ? PNG_FORMAT_RGBA : PNG_FORMAT_RGB;
    } else {
        image.format = (image.format & PNG_FORMAT_FLAG_ALPHA) ? PNG_FORMAT_GA : PNG_FORMAT_GRAY;
    }
    if ((image.width * PNG_IMAGE_PIXEL_CHANNELS(image.format)) % 4 != 0) {
        image.format = PNG_FORMAT_RGBA;
    }
    channels = PNG_IMAGE_PIXEL_CHANNELS(image.format);
    pixels = malloc(PNG_IMAGE_SIZE(image));
    if (pixels == NULL) {
        png_image_free(&image);
        return NULL;
    }
    if (!png_image_finish_read(&image, NULL, pixels, 0, NULL)) {
        free(pixels);
        return NULL;
    }
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong)PNG_IMAGE_SIZE(image));
    if (buffer == NULL) {
        free(pixels);
        return NULL;
    }
    (*env)->SetIntField(env, self, widthField, (jint)image.width);
    (*env)->SetIntField(env, self, heightField, (jint)image.height);
    (*env)->SetIntField(env, self, formatField, channels);
    (*env)->SetObjectField(env, self, dataField, buffer);
    return self;
}

JNIEXPORT jobject JNICALL Java_mojo_ImageLoader_load(JNIEnv *env, jobject self, jstring path, jint offset, jint length)
{
    jobject result = NULL;
    const char *name;
    FILE *file;
    void *bytes;

    if (path == NULL || offset < 0 || length <= 0) {
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL) {
        return NULL;
    }
    file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return NULL;
    }
    bytes = malloc((size_t)length);
    if (bytes != NULL && fseek(file, offset, SEEK_SET) == 0
            && fread(bytes, 1, (size_t)length, file) == (size_t)length) {
        result = decodePng(env, self, bytes, (size_t)length);
    }
    free(bytes);
    fclose(file);
    return result;
}

JNIEXPORT jobject JNICALL Java_mojo_ImageLoader_decode(JNIEnv *env, jobject self, jbyteArray source, jint offset, jint length)
{
    jobject result = NULL;
    jbyte *bytes;

    if (source == NULL || offset < 0 || length <= 0
            || offset > (*env)->GetArrayLength(env, source) - length) {
        return NULL;
    }
    bytes = malloc((size_t)length);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, source, offset, length, bytes);
    result = decodePng(env, self, bytes, (size_t)length);
    free(bytes);
    return result;
}

JNIEXPORT void JNICALL Java_mojo_ImageLoader_release(JNIEnv *env, jobject self)
{
    releasePixels(env, self);
}
