/*
 * Shared by the MiaohongJni and MagicHanziJni stand-ins: a table of open data files (handle n is
 * slot n - 1), their whole text read into memory, the record lookups on "key<TAB>value" lines,
 * and media files read from the folder beside the data file.
 */
#define MAX_OPEN 64

/* An open data file: its text and the folder of its images and sounds. Handle n is slot n - 1. */
static struct data { char *text; char *base; } files[MAX_OPEN];

static char *read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    char *buf = NULL;
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc(*len + 1);
        if (buf && fread(buf, 1, *len, f) != (size_t) *len) { free(buf); buf = NULL; }
        if (buf) buf[*len] = 0;
    }
    fclose(f);
    return buf;
}

static struct data *get(jlong h) {
    return h > 0 && h <= MAX_OPEN && files[h - 1].text ? &files[h - 1] : NULL;
}

/* The start of the line after the first line "key<TAB>value" from s on; NULL if none. */
static const char *find_line(const char *s, const char *key, const char *value) {
    size_t k = strlen(key), n = strlen(value);
    for (; s; s = strchr(s, '\n') ? strchr(s, '\n') + 1 : NULL) {
        if (!strncmp(s, key, k) && s[k] == '\t' && !strncmp(s + k + 1, value, n)
                && strchr("\r\n", s[k + 1 + n])) {
            s = strchr(s, '\n');
            return s ? s + 1 : "";
        }
    }
    return NULL;
}

/* A copy of the lines of the record starting at rec, up to the next record. */
static char *record_copy(const char *rec) {
    const char *end = strncmp(rec, "mHanzi\t", 7) ? strstr(rec, "\nmHanzi\t") : rec;
    size_t n = end ? (size_t) (end - rec) : strlen(rec);
    char *copy = malloc(n + 1);
    memcpy(copy, rec, n);
    copy[n] = 0;
    return copy;
}

static int count_lines(const char *s, const char *key) {
    int n = 0;
    size_t k = strlen(key);
    for (; s && *s; s = strchr(s, '\n') ? strchr(s, '\n') + 1 : NULL)
        if (!strncmp(s, key, k) && s[k] == '\t') n++;
    return n;
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *name, jint v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

/* The whole file <base>/<folder>/<id> as a byte[], or null. */
static jbyteArray media(JNIEnv *env, jlong h, const char *folder, jint id) {
    struct data *d = get(h);
    char *path, *buf;
    long len;
    jbyteArray a;
    if (!d || id < 0) return NULL;
    path = malloc(strlen(d->base) + strlen(folder) + 16);
    sprintf(path, "%s/%s/%d", d->base, folder, (int) id);
    buf = read_file(path, &len);
    free(path);
    if (!buf) return NULL;
    a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) buf);
    free(buf);
    return a;
}

/* Opens a data file: a slot for its text, and its name without ".dat" as the media folder; 0 if it
 * holds no "mHanzi" record or no slot is free. */
static jlong open_data(JNIEnv *env, jstring file) {
    const char *path;
    char *text, *dot;
    long len;
    int i;
    if (!file) return 0;
    path = (*env)->GetStringUTFChars(env, file, NULL);
    text = read_file(path, &len);
    for (i = 0; i < MAX_OPEN && files[i].text; i++) {}
    /* A file without any record is not a data file of this engine. */
    if (!text || i == MAX_OPEN || (strncmp(text, "mHanzi\t", 7) && !strstr(text, "\nmHanzi\t"))) {
        free(text);
        (*env)->ReleaseStringUTFChars(env, file, path);
        return 0;
    }
    files[i].text = text;
    files[i].base = strdup(path);
    dot = strrchr(files[i].base, '.');
    if (dot && !strchr(dot, '/')) *dot = 0;
    (*env)->ReleaseStringUTFChars(env, file, path);
    return i + 1;
}

static void close_data(jlong h) {
    struct data *d = get(h);
    if (!d) return;
    free(d->text);
    free(d->base);
    d->text = d->base = NULL;
}
