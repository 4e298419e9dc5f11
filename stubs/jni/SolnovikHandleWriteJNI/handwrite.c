/*
 * Stand-in for the absent handwriting recognizer behind
 * com.solnovik.engine.handwrite.HandleWriteDecoder (libSolnovikHandleWriteJNI). It is not the
 * maker's engine. Its model is plain UTF-8 text (the app's asset handwrite/aiwrite.mp3, handed over
 * by init as a file descriptor range), one character a line:
 *
 *     <character> <x,y> <x,y> ... / <x,y> ...      strokes in writing order, parted by "/",
 *                                                   points in a 100 x 100 box, y downward
 *
 * Lines starting with '#' are comments. recognize gets the written points as x,y pairs with no
 * stroke separators (a pair -1,-1 is a release outside the pad and is skipped), so the strokes of a
 * model character are joined in order too. Both point paths are moved and scaled into one box
 * (keeping their shape) and resampled to NPTS points evenly spaced along the path; the score of a
 * character is the mean distance between matching points. The candidates, nearest first, come back
 * as one char array with '\0' between them, at most MAXCANDNUM (param 3, default 10).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define NPTS 64
#define MAXCHARS 512
#define PARAM_MAXCANDNUM 3

typedef struct { jchar ch; float p[NPTS][2]; } Shape;

static Shape *model;
static int nmodel, maxcand = 10;

/* Centres the path in its bounding box, scales its longer side to 1, resamples it to NPTS. */
static void shape(const float *xy, int n, float out[NPTS][2]) {
	float x0 = xy[0], x1 = xy[0], y0 = xy[1], y1 = xy[1], len = 0;
	for (int i = 1; i < n; i++) {
		float x = xy[2 * i], y = xy[2 * i + 1];
		x0 = fminf(x0, x); x1 = fmaxf(x1, x);
		y0 = fminf(y0, y); y1 = fmaxf(y1, y);
		len += hypotf(x - xy[2 * i - 2], y - xy[2 * i - 1]);
	}
	float s = fmaxf(x1 - x0, y1 - y0), cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
	if (s <= 0) s = 1;
	int seg = 0;
	float done = 0; /* path length up to the start of segment seg */
	for (int k = 0; k < NPTS; k++) {
		float at = len * k / (NPTS - 1), x = xy[0], y = xy[1];
		while (seg < n - 1) {
			float d = hypotf(xy[2 * seg + 2] - xy[2 * seg], xy[2 * seg + 3] - xy[2 * seg + 1]);
			if (done + d >= at && d > 0) {
				float t = (at - done) / d;
				x = xy[2 * seg] + t * (xy[2 * seg + 2] - xy[2 * seg]);
				y = xy[2 * seg + 1] + t * (xy[2 * seg + 3] - xy[2 * seg + 1]);
				break;
			}
			done += d;
			seg++;
		}
		if (seg == n - 1) { x = xy[2 * seg]; y = xy[2 * seg + 1]; }
		out[k][0] = (x - cx) / s;
		out[k][1] = (y - cy) / s;
	}
}

/* First character of a UTF-8 line (1 to 3 bytes, the Basic Multilingual Plane); 0 if not one. */
static jchar first_char(const unsigned char *s, int *used) {
	if (s[0] < 0x80) { *used = 1; return s[0]; }
	if ((s[0] & 0xE0) == 0xC0 && (s[1] & 0xC0) == 0x80) { *used = 2; return (s[0] & 0x1F) << 6 | (s[1] & 0x3F); }
	if ((s[0] & 0xF0) == 0xE0 && (s[1] & 0xC0) == 0x80 && (s[2] & 0xC0) == 0x80) {
		*used = 3;
		return (s[0] & 0x0F) << 12 | (s[1] & 0x3F) << 6 | (s[2] & 0x3F);
	}
	return 0;
}

static void parse(char *text) {
	float *xy = malloc(sizeof(float) * 2 * 4096);
	model = calloc(MAXCHARS, sizeof(Shape));
	nmodel = 0;
	for (char *line = strtok(text, "\n"); line && nmodel < MAXCHARS; line = strtok(NULL, "\n")) {
		int used, n = 0;
		if (line[0] == '#' || line[0] == '\0' || line[0] == '\r') continue;
		jchar ch = first_char((const unsigned char *)line, &used);
		if (!ch) continue;
		for (char *p = line + used; *p && n < 4096;) {
			float x, y;
			int k;
			if (sscanf(p, " %f,%f%n", &x, &y, &k) == 2) { xy[2 * n] = x; xy[2 * n + 1] = y; n++; p += k; }
			else p++; /* spaces and the stroke mark "/" */
		}
		if (n == 0) continue;
		model[nmodel].ch = ch;
		shape(xy, n, model[nmodel].p);
		nmodel++;
	}
	free(xy);
}

JNIEXPORT jboolean JNICALL Java_com_solnovik_engine_handwrite_HandleWriteDecoder_init(JNIEnv *env, jclass cls, jobject fdo, jlong off, jlong len) {
	jclass fc = (*env)->GetObjectClass(env, fdo);
	jfieldID f = (*env)->GetFieldID(env, fc, "fd", "I"); /* java.io.FileDescriptor on the JVM */
	if (!f) { (*env)->ExceptionClear(env); f = (*env)->GetFieldID(env, fc, "descriptor", "I"); } /* Android */
	if (!f || len <= 0) { (*env)->ExceptionClear(env); return JNI_FALSE; }
	int fd = (*env)->GetIntField(env, fdo, f);
	char *text = malloc(len + 1);
	if (pread(fd, text, len, off) != len) { free(text); return JNI_FALSE; }
	text[len] = '\0';
	free(model);
	parse(text);
	free(text);
	return nmodel > 0;
}

JNIEXPORT jboolean JNICALL Java_com_solnovik_engine_handwrite_HandleWriteDecoder_setParam(JNIEnv *env, jclass cls, jint param, jlong value) {
	if (param < 0 || param > PARAM_MAXCANDNUM) return JNI_FALSE;
	if (param == PARAM_MAXCANDNUM) {
		if (value <= 0) return JNI_FALSE;
		maxcand = (int)value;
	}
	return JNI_TRUE; /* language, mode and manner: one model, one way of matching */
}

JNIEXPORT jcharArray JNICALL Java_com_solnovik_engine_handwrite_HandleWriteDecoder_recognize(JNIEnv *env, jclass cls, jintArray pts) {
	if (nmodel == 0 || !pts) return NULL;
	int len = (*env)->GetArrayLength(env, pts), n = 0;
	jint *v = (*env)->GetIntArrayElements(env, pts, NULL);
	float *xy = malloc(sizeof(float) * (len + 2));
	for (int i = 0; i + 1 < len; i += 2) {
		if (v[i] == -1 && v[i + 1] == -1) continue;
		xy[2 * n] = v[i]; xy[2 * n + 1] = v[i + 1]; n++;
	}
	(*env)->ReleaseIntArrayElements(env, pts, v, JNI_ABORT);
	if (n == 0) { free(xy); return NULL; }
	float in[NPTS][2], dist[MAXCHARS];
	int order[MAXCHARS];
	shape(xy, n, in);
	free(xy);
	for (int c = 0; c < nmodel; c++) {
		float d = 0;
		for (int k = 0; k < NPTS; k++) d += hypotf(in[k][0] - model[c].p[k][0], in[k][1] - model[c].p[k][1]);
		dist[c] = d / NPTS;
		int j = c; /* insertion into order, nearest first */
		while (j > 0 && dist[order[j - 1]] > dist[c]) { order[j] = order[j - 1]; j--; }
		order[j] = c;
	}
	int k = nmodel < maxcand ? nmodel : maxcand;
	jchar out[2 * MAXCHARS];
	for (int i = 0; i < k; i++) { out[2 * i] = model[order[i]].ch; out[2 * i + 1] = 0; }
	jcharArray r = (*env)->NewCharArray(env, 2 * k - 1);
	(*env)->SetCharArrayRegion(env, r, 0, 2 * k - 1, out);
	return r;
}

JNIEXPORT void JNICALL Java_com_solnovik_engine_handwrite_HandleWriteDecoder_free(JNIEnv *env, jclass cls) {
	free(model);
	model = NULL;
	nmodel = 0;
}
