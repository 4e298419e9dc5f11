/*
 * Stand-in for the book engine library that com.garsavel.engine.JwfdEngine loads
 * (libJwfdEngineJNI.so). The maker's library and book format (.JWFD, .JWLB, ...) are not here;
 * this library reads a plain form of a book instead and decodes nothing. The password and access
 * code that JwfdEngine passes to nativeOpen are ignored.
 *
 * A book is a ZIP archive whose entries are STORED (zip -0, or ZipEntry.STORED): not compressed.
 * Its entries are those of WebDtbEngine's ZIP book:
 *   cover.jpg      nativeGetCoverImg
 *   publish.xml    nativeGetPublishXml
 *   menu.xml       nativeGetMenuXml
 *   syn/<name>     nativeGetSyn{Xml,Jpg,Png,Mp3}(h, name)
 *   cr/<name>      nativeGetCR{Xml,Jpg,Png,Mp3}(h, name)
 * The name passed is the entry's file name with its suffix. A getter returns the entry's bytes as
 * stored, or null when the handle is 0, the entry is missing or it is compressed. Entries are
 * found through the central directory; ZIP64 archives are not read. nativeOpen maps the file and
 * returns 0 when it cannot, or when it has no central directory.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

typedef struct {
    const unsigned char *data;
    size_t size;
    size_t cd;      /* offset of the central directory */
    unsigned count; /* entries in it */
} Book;

static unsigned u16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long u32(const unsigned char *p) { return u16(p) | (unsigned long)u16(p + 2) << 16; }

/* Finds the end-of-central-directory record, which ends the file after a comment of <64 KiB. */
static int find_cd(Book *b) {
    size_t i;
    if (b->size < 22) return 0;
    for (i = b->size - 22;; i--) {
        const unsigned char *p = b->data + i;
        if (u32(p) == 0x06054b50UL) {
            b->count = u16(p + 10);
            b->cd = u32(p + 16);
            return b->cd + u32(p + 12) <= i;
        }
        if (i == 0 || b->size - i > 22 + 65535) return 0;
    }
}

static jbyteArray entry(JNIEnv *env, jlong h, const char *dir, jstring jname) {
    Book *b = (Book *)(intptr_t)h;
    char name[1024];
    size_t n, p;
    unsigned i;
    jbyteArray out = NULL;
    if (!b) return NULL;
    strcpy(name, dir);
    if (jname) {
        const char *s = (*env)->GetStringUTFChars(env, jname, NULL);
        if (!s) return NULL;
        strncat(name, s, sizeof(name) - strlen(name) - 1);
        (*env)->ReleaseStringUTFChars(env, jname, s);
    }
    n = strlen(name);
    for (i = 0, p = b->cd; i < b->count && p + 46 <= b->size; i++) {
        const unsigned char *c = b->data + p;
        unsigned nlen = u16(c + 28);
        if (u32(c) != 0x02014b50UL || p + 46 + nlen > b->size) break;
        if (nlen == n && memcmp(c + 46, name, n) == 0) {
            size_t lh = u32(c + 42), len = u32(c + 20), start;
            if (u16(c + 10) != 0 || lh + 30 > b->size) return NULL; /* compressed: refused */
            start = lh + 30 + u16(b->data + lh + 26) + u16(b->data + lh + 28);
            if (start + len > b->size) return NULL;
            out = (*env)->NewByteArray(env, (jsize)len);
            if (out) (*env)->SetByteArrayRegion(env, out, 0, (jsize)len, (const jbyte *)(b->data + start));
            return out;
        }
        p += 46 + nlen + u16(c + 30) + u16(c + 32);
    }
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_garsavel_engine_JwfdEngine_nativeOpen(JNIEnv *env, jobject self,
        jstring file, jstring pwd, jlong code) {
    const char *path;
    struct stat st;
    int fd;
    Book *b;
    void *m;
    if (!file) return 0;
    path = (*env)->GetStringUTFChars(env, file, NULL);
    if (!path) return 0;
    fd = open(path, O_RDONLY);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (fd < 0) return 0;
    if (fstat(fd, &st) != 0 || st.st_size < 22) { close(fd); return 0; }
    m = mmap(NULL, (size_t)st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
    close(fd);
    if (m == MAP_FAILED) return 0;
    b = calloc(1, sizeof(Book));
    b->data = m;
    b->size = (size_t)st.st_size;
    if (!find_cd(b)) { munmap(m, b->size); free(b); return 0; }
    return (jlong)(intptr_t)b;
}

JNIEXPORT void JNICALL Java_com_garsavel_engine_JwfdEngine_nativeClose(JNIEnv *env, jobject self, jlong h) {
    Book *b = (Book *)(intptr_t)h;
    if (!b) return;
    munmap((void *)b->data, b->size);
    free(b);
}

#define GET0(fn, file) JNIEXPORT jbyteArray JNICALL Java_com_garsavel_engine_JwfdEngine_##fn( \
        JNIEnv *env, jobject self, jlong h) { return entry(env, h, file, NULL); }
#define GET1(fn, dir) JNIEXPORT jbyteArray JNICALL Java_com_garsavel_engine_JwfdEngine_##fn( \
        JNIEnv *env, jobject self, jlong h, jstring sec) { return sec ? entry(env, h, dir, sec) : NULL; }

GET0(nativeGetCoverImg, "cover.jpg")
GET0(nativeGetPublishXml, "publish.xml")
GET0(nativeGetMenuXml, "menu.xml")
GET1(nativeGetSynXml, "syn/")
GET1(nativeGetSynJpg, "syn/")
GET1(nativeGetSynPng, "syn/")
GET1(nativeGetSynMp3, "syn/")
GET1(nativeGetCRXml, "cr/")
GET1(nativeGetCRJpg, "cr/")
GET1(nativeGetCRPng, "cr/")
GET1(nativeGetCRMp3, "cr/")
