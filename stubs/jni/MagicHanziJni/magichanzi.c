/*
 * Stand-in for libMagicHanziJni, the character dictionary behind
 * com.solnovik.engine.miaohong.MagicHanziEngine. The maker's library and data format are not here;
 * this one reads a plain UTF-8 text file (characters of the Basic Multilingual Plane).
 *
 * Data file (the path given to open, e.g. <sdcard>/ansystem/汉字描红/magichanzi.dat): one record
 * per reading of a character, one field per line as "name<TAB>value", the names being those of
 * the fields of MagicHanzi; lines starting with '#' and empty lines are skipped.
 *
 *   mHanzi      十                  starts a record
 *   mPinYin     shí                 also mSplitPinYin mBushou mBihua mStructure mExplain mPhrase
 *                                   mAnalysis mAntonymy mSynonymy mSynAnt: text, "\n" for a line
 *                                   break; a field not given stays null
 *   mPicture    2                   also mFlash mPinyinSnd mSplitPYSnd pyVoice: ids of files
 *                                   (missing: -1)
 *   mTerms      十分  shí fēn  4     one line per term: the term, its pinyin, its sound id
 *
 * search(hanzi, pinyin) takes the record of the character whose mPinYin is the pinyin asked for,
 * or its first record when none is, or no pinyin is given.
 *
 * Images, sounds and stroke animations are whole files in a folder beside the data file, named
 * after it without ".dat": <dir>/magichanzi/image/<id>, .../audio/<id>, .../flash/<id>.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "../records.h"

static const char *TEXTS[] = {"mPinYin", "mSplitPinYin", "mBushou", "mBihua", "mStructure",
        "mExplain", "mPhrase", "mAnalysis", "mAntonymy", "mSynonymy", "mSynAnt", NULL};
static const char *IDS[] = {"mFlash", "mPicture", "mPinyinSnd", "mSplitPYSnd", "pyVoice", NULL};


static int index_of(const char **names, const char *name) {
    int i;
    for (i = 0; names[i]; i++)
        if (!strcmp(names[i], name)) return i;
    return -1;
}

/* Turns each "\n" (backslash, n) of s into a line break. */
static void unescape(char *s) {
    char *o = s;
    for (; *s; s++, o++) {
        if (s[0] == '\\' && s[1] == 'n') { *o = '\n'; s++; }
        else *o = *s;
    }
    *o = 0;
}

static void set_text(JNIEnv *env, jobject o, jclass c, const char *name, const char *text) {
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jlong JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeOpen(
        JNIEnv *env, jobject self, jstring file) {
    return open_data(env, file);
}

JNIEXPORT void JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeClose(
        JNIEnv *env, jobject self, jlong h) {
    close_data(h);
}

JNIEXPORT jboolean JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeSearch(
        JNIEnv *env, jobject self, jlong h, jstring hanzi, jstring pinyin, jobject out) {
    struct data *d = get(h);
    const char *key, *py, *rec, *r;
    char *copy, *line, *save, *part[4], *text;
    int i, n, t = 0, found;
    jclass cls, term_cls;
    jmethodID term_new;
    jobjectArray terms = NULL;
    if (!d || !hanzi || !out) return JNI_FALSE;
    key = (*env)->GetStringUTFChars(env, hanzi, NULL);
    py = pinyin ? (*env)->GetStringUTFChars(env, pinyin, NULL) : NULL;
    rec = find_line(d->text, "mHanzi", key);
    for (r = rec; py && *py && r; r = find_line(r, "mHanzi", key)) {
        copy = record_copy(r);
        found = find_line(copy, "mPinYin", py) != NULL;
        free(copy);
        if (found) { rec = r; break; }
    }
    (*env)->ReleaseStringUTFChars(env, hanzi, key);
    if (py) (*env)->ReleaseStringUTFChars(env, pinyin, py);
    if (!rec) return JNI_FALSE;

    cls = (*env)->GetObjectClass(env, out);
    for (i = 0; IDS[i]; i++) set_int(env, out, cls, IDS[i], -1);
    copy = record_copy(rec);
    n = count_lines(copy, "mTerms");
    if (n > 0) {
        term_cls = (*env)->FindClass(env, "com/solnovik/engine/miaohong/MagicTerm");
        term_new = (*env)->GetMethodID(env, term_cls, "<init>", "()V");
        terms = (*env)->NewObjectArray(env, n, term_cls, NULL);
    }
    for (line = strtok_r(copy, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        size_t len = strlen(line);
        if (len && line[len - 1] == '\r') line[len - 1] = 0;
        if (line[0] == '#' || !(text = strchr(line, '\t'))) continue;
        *text++ = 0;
        if ((i = index_of(TEXTS, line)) >= 0) {
            unescape(text);
            set_text(env, out, cls, TEXTS[i], text);
        } else if ((i = index_of(IDS, line)) >= 0) {
            set_int(env, out, cls, IDS[i], atoi(text));
        } else if (!strcmp(line, "mTerms") && t < n) {
            jobject term = (*env)->NewObject(env, term_cls, term_new);
            int k = 0;
            part[k++] = text;
            while (k < 3 && (text = strchr(text, '\t'))) { *text++ = 0; part[k++] = text; }
            set_text(env, term, term_cls, "mTerm", part[0]);
            set_text(env, term, term_cls, "mTermPY", k > 1 ? part[1] : "");
            set_int(env, term, term_cls, "mTermSnd", k > 2 ? atoi(part[2]) : -1);
            (*env)->SetObjectArrayElement(env, terms, t++, term);
            (*env)->DeleteLocalRef(env, term);
        }
    }
    free(copy);
    if (terms) {
        (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "mTerms",
                "[Lcom/solnovik/engine/miaohong/MagicTerm;"), terms);
    }
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeGetImage(
        JNIEnv *env, jobject self, jlong h, jint id) {
    return media(env, h, "image", id);
}

JNIEXPORT jbyteArray JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeGetAudio(
        JNIEnv *env, jobject self, jlong h, jint id) {
    return media(env, h, "audio", id);
}

JNIEXPORT jbyteArray JNICALL Java_com_solnovik_engine_miaohong_MagicHanziEngine_nativeGetFlash(
        JNIEnv *env, jobject self, jlong h, jint id) {
    return media(env, h, "flash", id);
}
