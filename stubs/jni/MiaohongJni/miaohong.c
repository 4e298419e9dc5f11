/*
 * Stand-in for libMiaohongJni, the stroke-tracing engine behind
 * com.solnovik.engine.miaohong.MiaoHongEngine. The maker's library and data format are not here;
 * this one reads a plain UTF-8 text file (characters of the Basic Multilingual Plane).
 *
 * Data file (the path given to open, e.g. <sdcard>/ansystem/汉字描红/miaohong.dat): one record per
 * character, one field per line, the parts of a line separated by tabs; lines starting with '#'
 * and empty lines are skipped.
 *
 *   mHanzi     十                                   starts the record of a character
 *   mImgIdx    1                                    image of the whole character (missing: -1)
 *   stroke     img  sound  order  text  x y x y ... one line per stroke, in stroke order
 *   structure  strokes  text                        one line per part of the character
 *
 * A stroke line gives mStrokeImgs, mStrokeSounds, mStrokeOrderIndex, mHanziStrokeText and the
 * stroke's points (at least one), x and y on the 1024 x 1024 grid the views scale from.
 * mStrokeCount is the number of stroke lines, mStrokePointCount[i] the points of stroke i, and
 * mStrokes all points back to back (x, y, x, y...). mStructureCount, mStructureStrokeCount and
 * mStructureText come from the structure lines: at least one, their stroke counts adding up to
 * mStrokeCount (the views colour the strokes part by part).
 *
 * Images and sounds are whole files in a folder beside the data file, named after it without
 * ".dat": <dir>/miaohong/image/<id> and <dir>/miaohong/audio/<id>.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "../records.h"

/* Splits line at tabs into at most max parts, the last keeping the rest; returns the count. */
static int split(char *line, char **part, int max) {
    int n = 0;
    while (n < max) {
        part[n++] = line;
        if (n == max || !(line = strchr(line, '\t'))) break;
        *line++ = 0;
    }
    return n;
}

static void set_ints(JNIEnv *env, jobject o, jclass c, const char *name, const jint *v, int n) {
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "[I"), a);
}

static void set_text(JNIEnv *env, jobjectArray a, int i, const char *text) {
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->SetObjectArrayElement(env, a, i, s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jlong JNICALL Java_com_solnovik_engine_miaohong_MiaoHongEngine_nativeOpen(
        JNIEnv *env, jobject self, jstring file) {
    return open_data(env, file);
}

JNIEXPORT void JNICALL Java_com_solnovik_engine_miaohong_MiaoHongEngine_nativeClose(
        JNIEnv *env, jobject self, jlong h) {
    close_data(h);
}

JNIEXPORT jboolean JNICALL Java_com_solnovik_engine_miaohong_MiaoHongEngine_nativeSearch(
        JNIEnv *env, jobject self, jlong h, jstring hanzi, jobject out) {
    struct data *d = get(h);
    const char *key, *rec;
    char *copy, *line, *save, *part[6], *p, *q;
    int ns, nc, s = 0, c = 0, np = 0, first, img = -1;
    jint *imgs, *sounds, *order, *points, *parts;
    jshort *xy;
    jobjectArray texts, ptexts;
    jclass str, cls;
    jshortArray strokes;
    if (!d || !hanzi || !out) return JNI_FALSE;
    key = (*env)->GetStringUTFChars(env, hanzi, NULL);
    rec = find_line(d->text, "mHanzi", key);
    (*env)->ReleaseStringUTFChars(env, hanzi, key);
    if (!rec) return JNI_FALSE;

    copy = record_copy(rec);
    ns = count_lines(copy, "stroke");
    nc = count_lines(copy, "structure");
    imgs = calloc(ns + 1, sizeof(jint));
    sounds = calloc(ns + 1, sizeof(jint));
    order = calloc(ns + 1, sizeof(jint));
    points = calloc(ns + 1, sizeof(jint));
    parts = calloc(nc + 1, sizeof(jint));
    /* Each number takes at least two characters with its separator. */
    xy = calloc(strlen(copy) / 2 + 1, sizeof(jshort));
    str = (*env)->FindClass(env, "java/lang/String");
    texts = (*env)->NewObjectArray(env, ns, str, NULL);
    ptexts = (*env)->NewObjectArray(env, nc, str, NULL);

    for (line = strtok_r(copy, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        size_t n = strlen(line);
        if (n && line[n - 1] == '\r') line[n - 1] = 0;
        if (line[0] == '#') continue;
        n = split(line, part, 6);
        if (!strcmp(part[0], "mImgIdx") && n >= 2) {
            img = atoi(part[1]);
        } else if (!strcmp(part[0], "stroke") && n == 6 && s < ns) {
            first = np;
            for (p = part[5]; ; p = q) {
                long v = strtol(p, &q, 10);
                if (q == p) break;
                xy[np++] = (jshort) v;
            }
            np -= (np - first) % 2; /* an x without its y is dropped */
            if (np == first) continue; /* a stroke without points is left out */
            points[s] = (np - first) / 2;
            imgs[s] = atoi(part[1]);
            sounds[s] = atoi(part[2]);
            order[s] = atoi(part[3]);
            set_text(env, texts, s++, part[4]);
        } else if (!strcmp(part[0], "structure") && n >= 2 && c < nc) {
            parts[c] = atoi(part[1]);
            set_text(env, ptexts, c++, n == 3 ? part[2] : "");
        }
    }
    cls = (*env)->GetObjectClass(env, out);
    (*env)->SetObjectField(env, out,
            (*env)->GetFieldID(env, cls, "mHanzi", "Ljava/lang/String;"), hanzi);
    set_int(env, out, cls, "mImgIdx", img);
    set_int(env, out, cls, "mStrokeCount", s);
    set_int(env, out, cls, "mStructureCount", c);
    set_ints(env, out, cls, "mStrokeImgs", imgs, s);
    set_ints(env, out, cls, "mStrokeSounds", sounds, s);
    set_ints(env, out, cls, "mStrokeOrderIndex", order, s);
    set_ints(env, out, cls, "mStrokePointCount", points, s);
    set_ints(env, out, cls, "mStructureStrokeCount", parts, c);
    (*env)->SetObjectField(env, out,
            (*env)->GetFieldID(env, cls, "mHanziStrokeText", "[Ljava/lang/String;"), texts);
    (*env)->SetObjectField(env, out,
            (*env)->GetFieldID(env, cls, "mStructureText", "[Ljava/lang/String;"), ptexts);
    strokes = (*env)->NewShortArray(env, np);
    (*env)->SetShortArrayRegion(env, strokes, 0, np, xy);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "mStrokes", "[S"), strokes);

    free(copy); free(imgs); free(sounds); free(order); free(points); free(parts); free(xy);
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_solnovik_engine_miaohong_MiaoHongEngine_nativeGetImage(
        JNIEnv *env, jobject self, jlong h, jint id) {
    return media(env, h, "image", id);
}

JNIEXPORT jbyteArray JNICALL Java_com_solnovik_engine_miaohong_MiaoHongEngine_nativeGetAudio(
        JNIEnv *env, jobject self, jlong h, jint id) {
    return media(env, h, "audio", id);
}
