/*
 * Stand-in for the absent spoken-English scoring engine behind com.solnovik.engine.aietp.AiETP
 * (libAiETPJni). It is not the maker's engine: it recognises no speech and reads no content from
 * the model files. nativeInit only checks that both files it is given (ivAiETP_Model.irf and
 * ivAiETP_TxtFE.irf) exist, and fails (handle 0) when one is missing.
 *
 * What it measures instead:
 * - The sentence is split into words (runs of letters, digits and apostrophes; 1 to 64 words).
 *   Each word is expected to take 400 ms of speech (param 2 sets it).
 * - The appended audio, 16-bit little-endian mono PCM at the rate given to nativeInit, is cut
 *   into 20 ms frames. A frame is voiced when its RMS is at least 1000 (param 1 sets it).
 * - nativeRunStep walks the frames measured so far and returns, as AiETP reads them:
 *   19 when no new frame is waiting; 21 at the start of a voiced run; 22 after a pause of 300 ms;
 *   18 (result) after 1 s of silence that follows speech; 23 (result) when speech goes on longer
 *   than the expected time plus extra_duration seconds; 24 (result, score 0) when no voice came
 *   within extra_duration seconds; 0 when frames were handled and none of these happened.
 * - The result lays the words over the speech from its first voiced frame, each word a slot of
 *   max(word time, spoken span / words). A word whose slot is less than half voiced is a wrong word.
 *   The score packs four 0..100 values, high byte to low: naturalness (mean of the other three),
 *   speed (spoken span against expected time), accuracy (share of right words), fluency (voiced
 *   time against expected time, capped).
 * - The 56-byte session holds "AETP" and the two params, so they outlast the process.
 * - Failures: 0x80000002 (invalid object) for handle 0; 0x80000001 (invalid call) for a sentence
 *   of no or too many words (so AiETP.start refuses it), an unknown param or a foreign session.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <math.h>
#include <unistd.h>

#define OK 0
#define RESULT 18
#define BUFFEREMPTY 19
#define STARTSPEAKING 21
#define STOPSPEAKING 22
#define OVERTIME 23
#define TIMEOUT 24
#define INVCAL ((jint)0x80000001)
#define INVOBJ ((jint)0x80000002)
#define MAX_WORDS 64
#define FRAME_MS 20
#define PAUSE_MS 300
#define END_MS 1000

typedef struct {
	pthread_mutex_t lock;
	int rate, extra_s, threshold, word_ms;
	char *sentence;
	int nwords, woff[MAX_WORDS], wlen[MAX_WORDS];
	/* measurement, filled by nativeAppendData */
	double frame_sum;
	int frame_fill, frame_len;
	unsigned char *voiced;
	int nframes, cap;
	/* state of nativeRunStep */
	int pos, first, last, silent, speaking, done, status;
	long score;
} Engine;

#define JFN(name) JNICALL Java_com_solnovik_engine_aietp_AiETP_##name

static Engine *E(jlong h) { return (Engine *)(intptr_t)h; }

static void reset_run(Engine *e) {
	e->frame_sum = 0; e->frame_fill = 0; e->nframes = 0;
	e->pos = 0; e->first = -1; e->last = -1; e->silent = 0; e->speaking = 0;
	e->done = 0; e->status = 0; e->score = 0;
}

JNIEXPORT jlong JFN(nativeInit)(JNIEnv *env, jobject self, jstring model, jstring txtfe, jint rate, jint bits, jint extra) {
	const char *m = (*env)->GetStringUTFChars(env, model, NULL);
	const char *t = (*env)->GetStringUTFChars(env, txtfe, NULL);
	int found = access(m, R_OK) == 0 && access(t, R_OK) == 0;
	(*env)->ReleaseStringUTFChars(env, model, m);
	(*env)->ReleaseStringUTFChars(env, txtfe, t);
	if (!found || bits != 16 || rate <= 0) return 0;
	Engine *e = calloc(1, sizeof(Engine));
	pthread_mutex_init(&e->lock, NULL);
	e->rate = rate; e->extra_s = extra; e->threshold = 1000; e->word_ms = 400;
	e->frame_len = rate * FRAME_MS / 1000;
	reset_run(e);
	return (jlong)(intptr_t)e;
}

JNIEXPORT void JFN(nativeDestroy)(JNIEnv *env, jobject self, jlong h) {
	Engine *e = E(h);
	if (!e) return;
	pthread_mutex_destroy(&e->lock);
	free(e->sentence); free(e->voiced); free(e);
}

JNIEXPORT jint JFN(nativeSaveSession)(JNIEnv *env, jobject self, jlong h, jbyteArray buf) {
	Engine *e = E(h);
	if (!e) return INVOBJ;
	if ((*env)->GetArrayLength(env, buf) < 12) return INVCAL;
	jint v[2] = { e->threshold, e->word_ms };
	(*env)->SetByteArrayRegion(env, buf, 0, 4, (const jbyte *)"AETP");
	(*env)->SetByteArrayRegion(env, buf, 4, 8, (const jbyte *)v);
	return OK;
}

JNIEXPORT jint JFN(nativeLoadSession)(JNIEnv *env, jobject self, jlong h, jbyteArray buf) {
	Engine *e = E(h);
	jbyte b[12];
	jint v[2];
	if (!e) return INVOBJ;
	if ((*env)->GetArrayLength(env, buf) < 12) return INVCAL;
	(*env)->GetByteArrayRegion(env, buf, 0, 12, b);
	if (memcmp(b, "AETP", 4) != 0) return INVCAL;
	memcpy(v, b + 4, 8);
	if (v[0] > 0) e->threshold = v[0];
	if (v[1] > 0) e->word_ms = v[1];
	return OK;
}

JNIEXPORT jint JFN(nativeSetSentence)(JNIEnv *env, jobject self, jlong h, jstring text) {
	Engine *e = E(h);
	if (!e) return INVOBJ;
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	int n = 0, i = 0, len = (int)strlen(s);
	while (i < len) {
		while (i < len && !(isalnum((unsigned char)s[i]) || s[i] == '\'')) i++;
		if (i >= len) break;
		int start = i;
		while (i < len && (isalnum((unsigned char)s[i]) || s[i] == '\'')) i++;
		if (n == MAX_WORDS) { n = MAX_WORDS + 1; break; }
		e->woff[n] = start; e->wlen[n] = i - start; n++;
	}
	if (n == 0 || n > MAX_WORDS) {
		(*env)->ReleaseStringUTFChars(env, text, s);
		return INVCAL;
	}
	pthread_mutex_lock(&e->lock);
	free(e->sentence);
	e->sentence = strdup(s);
	e->nwords = n;
	reset_run(e);
	pthread_mutex_unlock(&e->lock);
	(*env)->ReleaseStringUTFChars(env, text, s);
	return OK;
}

JNIEXPORT jstring JFN(nativeGetSentence)(JNIEnv *env, jobject self, jlong h) {
	Engine *e = E(h);
	return (e && e->sentence) ? (*env)->NewStringUTF(env, e->sentence) : NULL;
}

JNIEXPORT jint JFN(nativeSetParam)(JNIEnv *env, jobject self, jlong h, jint id, jstring value) {
	Engine *e = E(h);
	if (!e) return INVOBJ;
	const char *s = (*env)->GetStringUTFChars(env, value, NULL);
	int v = atoi(s);
	(*env)->ReleaseStringUTFChars(env, value, s);
	if (v <= 0 || (id != 1 && id != 2)) return INVCAL;
	if (id == 1) e->threshold = v; else e->word_ms = v;
	return OK;
}

JNIEXPORT jstring JFN(nativeGetParam)(JNIEnv *env, jobject self, jlong h, jint id) {
	Engine *e = E(h);
	char b[16];
	if (!e || (id != 1 && id != 2)) return NULL;
	snprintf(b, sizeof b, "%d", id == 1 ? e->threshold : e->word_ms);
	return (*env)->NewStringUTF(env, b);
}

JNIEXPORT jint JFN(nativeAppendData)(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint size) {
	Engine *e = E(h);
	if (!e) return INVOBJ;
	if (size < 0 || size > (*env)->GetArrayLength(env, data)) return INVCAL;
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	pthread_mutex_lock(&e->lock);
	for (int i = 0; i + 1 < size; i += 2) {
		double x = (short)((unsigned char)b[i] | ((unsigned char)b[i + 1] << 8));
		e->frame_sum += x * x;
		if (++e->frame_fill < e->frame_len) continue;
		if (e->nframes == e->cap) {
			e->cap = e->cap ? e->cap * 2 : 256;
			e->voiced = realloc(e->voiced, e->cap);
		}
		e->voiced[e->nframes++] = sqrt(e->frame_sum / e->frame_len) >= e->threshold;
		e->frame_sum = 0; e->frame_fill = 0;
	}
	pthread_mutex_unlock(&e->lock);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return OK;
}

/* Lays the words over the speech and packs the four scores. */
static void finish(Engine *e, int status) {
	int n = e->nwords, wf = e->word_ms >= FRAME_MS ? e->word_ms / FRAME_MS : 1;
	int expected = n * wf, span = e->first < 0 ? 0 : e->last - e->first + 1;
	int slot = span / n > wf ? span / n : wf;
	int right = 0, voiced = 0;
	e->done = 1;
	e->status = status;
	if (span == 0) { e->score = 0; return; }
	for (int k = 0; k < n; k++) {
		int v = 0;
		for (int f = e->first + k * slot; f < e->first + (k + 1) * slot && f < e->nframes; f++) v += e->voiced[f];
		if (2 * v >= slot) right++;
	}
	for (int f = e->first; f <= e->last; f++) voiced += e->voiced[f];
	long acc = 100L * right / n;
	long flu = 100L * (voiced < expected ? voiced : expected) / expected;
	long spd = 100L * (span < expected ? span : expected) / (span > expected ? span : expected);
	long nat = (acc + flu + spd) / 3;
	e->score = nat << 24 | spd << 16 | acc << 8 | flu;
}

JNIEXPORT jint JFN(nativeRunStep)(JNIEnv *env, jobject self, jlong h) {
	Engine *e = E(h);
	if (!e) return INVOBJ;
	pthread_mutex_lock(&e->lock);
	int ev = e->done ? e->status : (e->pos < e->nframes ? OK : BUFFEREMPTY);
	int per_s = 1000 / FRAME_MS, wf = e->word_ms / FRAME_MS;
	while (!e->done && ev == OK && e->pos < e->nframes) {
		int f = e->pos++;
		if (e->voiced[f]) {
			if (e->first < 0) e->first = f;
			e->last = f;
			e->silent = 0;
			if (!e->speaking) { e->speaking = 1; ev = STARTSPEAKING; }
		} else if (e->first < 0) {
			if (f + 1 >= e->extra_s * per_s) { finish(e, TIMEOUT); ev = TIMEOUT; }
			continue;
		} else {
			e->silent++;
			if (e->silent * FRAME_MS >= END_MS) { finish(e, RESULT); ev = RESULT; }
			else if (e->speaking && e->silent * FRAME_MS >= PAUSE_MS) { e->speaking = 0; ev = STOPSPEAKING; }
		}
		if (!e->done && f - e->first + 1 > e->nwords * wf + e->extra_s * per_s) { finish(e, OVERTIME); ev = OVERTIME; }
	}
	pthread_mutex_unlock(&e->lock);
	return ev;
}

JNIEXPORT jlong JFN(nativeGetScore)(JNIEnv *env, jobject self, jlong h) {
	Engine *e = E(h);
	return e && e->done ? e->score : 0;
}

JNIEXPORT jint JFN(nativeGetOralWordCount)(JNIEnv *env, jobject self, jlong h) {
	Engine *e = E(h);
	return e ? e->nwords : 0;
}

/* Byte offset of the word in the sentence in the high 16 bits, its byte length in the low 16. */
JNIEXPORT jint JFN(nativeGetOralWord)(JNIEnv *env, jobject self, jlong h, jint idx) {
	Engine *e = E(h);
	if (!e || idx < 0 || idx >= e->nwords) return 0;
	return (e->woff[idx] & 0xFFFF) << 16 | (e->wlen[idx] & 0xFFFF);
}

/* The model files are not read, so there is no phone set: every word has an empty transcription. */
JNIEXPORT jstring JFN(nativeGetWordPhones)(JNIEnv *env, jobject self, jlong h, jint idx) {
	Engine *e = E(h);
	return (e && idx >= 0 && idx < e->nwords) ? (*env)->NewStringUTF(env, "") : NULL;
}
