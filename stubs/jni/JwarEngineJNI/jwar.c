/*
 * Stand-in for the dictionary engine library that com.garsavel.engine.JwarEngine loads
 * (libJwarEngineJNI.so). The maker's library and dictionary format (.JWDIC) are not here; this
 * library reads a plain text form of a dictionary instead and decodes nothing. The password that
 * JwarEngine passes to nativeOpen is ignored.
 *
 * A dictionary is a file of lines ending in '\n' (a '\r' before it is dropped):
 *   :gall          starts the group of the 4-character tag after ':' (":eps " keeps its space);
 *   :kwld 35       a number after the tag and a space is the group's attribute (nativeItemAttr),
 *                  0 when absent
 *   {"nm":"ice"}   any other line is the group's next item, its bytes as they are: JSON in UTF-8
 *   =1234          a binary item (an mp3, an image): the 1234 bytes after this line's '\n', then
 *                  a '\n'; an item that starts with ':', '=' or '#' is also written this way
 *   # ...          a comment; empty lines are skipped too
 * Items are numbered from 0 within their group, in file order. JwarEngine searches the groups by
 * halves (gall, "ins ", "eps " by "nm", hanz by "k"), so the writer keeps those items sorted by
 * that key, ignoring case. An unknown tag has no items and attribute 0; handle 0 (nothing open)
 * behaves the same. nativeOpen returns 0 when the file cannot be read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { size_t off, len; } Item;
typedef struct { char tag[4]; int attr, n, cap; Item *items; } Group;
typedef struct { unsigned char *data; int ng; Group *g; } Dic;

static unsigned char *read_file(const char *path, size_t *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    long n;
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc((size_t)n + 1);
        if (buf && fread(buf, 1, (size_t)n, f) != (size_t)n) { free(buf); buf = NULL; }
        *size = (size_t)n;
    }
    fclose(f);
    return buf;
}

static void add_item(Group *g, size_t off, size_t len) {
    if (g->n == g->cap) {
        g->cap = g->cap ? g->cap * 2 : 16;
        g->items = realloc(g->items, g->cap * sizeof(Item));
    }
    g->items[g->n].off = off;
    g->items[g->n++].len = len;
}

static void parse(Dic *d, size_t size) {
    const unsigned char *s = d->data;
    size_t p = 0;
    Group *g = NULL;
    while (p < size) {
        const unsigned char *nl = memchr(s + p, '\n', size - p);
        size_t end = nl ? (size_t)(nl - s) : size, len = end - p;
        if (len && s[end - 1] == '\r') len--;
        if (len >= 5 && s[p] == ':') {
            d->g = realloc(d->g, (d->ng + 1) * sizeof(Group));
            g = &d->g[d->ng++];
            memset(g, 0, sizeof(Group));
            memcpy(g->tag, s + p + 1, 4);
            if (len > 6 && s[p + 5] == ' ') g->attr = atoi((const char *)s + p + 6);
        } else if (len > 1 && s[p] == '=') {
            size_t n = strtoul((const char *)s + p + 1, NULL, 10);
            if (end + 1 + n > size) break;
            if (g) add_item(g, end + 1, n);
            end += n + 1; /* the bytes, then their closing '\n' */
        } else if (len && s[p] != '#' && g) {
            add_item(g, p, len);
        }
        p = end + 1;
    }
}

static Group *group(JNIEnv *env, jlong h, jstring jtag) {
    Dic *d = (Dic *)(intptr_t)h;
    const char *tag;
    Group *found = NULL;
    int i;
    if (!d || !jtag) return NULL;
    tag = (*env)->GetStringUTFChars(env, jtag, NULL);
    if (!tag) return NULL;
    if (strlen(tag) == 4)
        for (i = 0; i < d->ng && !found; i++)
            if (memcmp(d->g[i].tag, tag, 4) == 0) found = &d->g[i];
    (*env)->ReleaseStringUTFChars(env, jtag, tag);
    return found;
}

JNIEXPORT jlong JNICALL Java_com_garsavel_engine_JwarEngine_nativeOpen(JNIEnv *env, jobject self,
        jstring file, jstring pwd) {
    const char *path;
    size_t size = 0;
    Dic *d;
    if (!file) return 0;
    path = (*env)->GetStringUTFChars(env, file, NULL);
    if (!path) return 0;
    d = calloc(1, sizeof(Dic));
    d->data = read_file(path, &size);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (!d->data) { free(d); return 0; }
    parse(d, size);
    return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_garsavel_engine_JwarEngine_nativeClose(JNIEnv *env, jobject self, jlong h) {
    Dic *d = (Dic *)(intptr_t)h;
    int i;
    if (!d) return;
    for (i = 0; i < d->ng; i++) free(d->g[i].items);
    free(d->g);
    free(d->data);
    free(d);
}

JNIEXPORT jint JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemTotal(JNIEnv *env, jobject self,
        jlong h, jstring tag) {
    Group *g = group(env, h, tag);
    return g ? g->n : 0;
}

JNIEXPORT jint JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemAttr(JNIEnv *env, jobject self,
        jlong h, jstring tag) {
    Group *g = group(env, h, tag);
    return g ? g->attr : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_garsavel_engine_JwarEngine_nativeItemContent(JNIEnv *env, jobject self,
        jlong h, jstring tag, jint idx) {
    Group *g = group(env, h, tag);
    jbyteArray out;
    if (!g || idx < 0 || idx >= g->n) return NULL;
    out = (*env)->NewByteArray(env, (jsize)g->items[idx].len);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, (jsize)g->items[idx].len,
            (const jbyte *)(((Dic *)(intptr_t)h)->data + g->items[idx].off));
    return out;
}
