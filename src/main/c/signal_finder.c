/*
 * signal_finder.c: the SEQ_SignalFinderJNI native library behind SignalFinder.
 *
 * Sequence homology detection by k-mers. The library (the sequences given, or the records of a
 * FASTA file) is held here, one per process: each prepare replaces it and native_releaseResources
 * frees it. Each entry keeps the set of its k-mers; k runs from 1 to 32, any other size throws
 * IllegalArgumentException, as does a FASTA file that cannot be opened.
 *
 * A query scores against each entry, in library order, the share of its k-mers (counted by
 * position) that occur anywhere in that entry: from 0 to 1, and 0 for a query without k-mers.
 * Letters are IUB codes in either case (U reads as T). In the library an ambiguous letter stands
 * for each base it holds, so a window of k letters gives every k-mer it stands for; a window that
 * stands for more than MAX_KMERS k-mers, or holds a letter that is no IUB code, is skipped. In the
 * query a k-mer holding any letter but A, C, G or T is skipped. Searching both orientations scores
 * the reverse complement of the query too, and takes its scores, setting isReversed[0], when its
 * best score beats the query's best (a tie keeps the query). Scores are written up to the shorter
 * of the Java array and the library.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <ctype.h>
#if __has_include("com_nortaro_seqshared_model_analysis_assembly_SignalFinder.h")
#include "com_nortaro_seqshared_model_analysis_assembly_SignalFinder.h"
#endif

#define FN(name) Java_com_nortaro_seqshared_model_analysis_assembly_SignalFinder_##name

/* One library entry: its distinct k-mers, two bits a base, sorted. */
typedef struct {
	uint64_t *kmers;
	size_t n;
} entry;

#define MAX_KMERS 256

/* The IUB codes at the index of their base sets, a bit each for A, C, G and T. */
static const char IUB[] = "?ACMGRSVTWYHKDBN";

static entry *lib;
static int nlib, k = 11;

static void fail(JNIEnv *env, const char *cls, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

static void release(void)
{
	int i;

	for (i = 0; i < nlib; i++)
		free(lib[i].kmers);
	free(lib);
	lib = NULL;
	nlib = 0;
}

/* 0 to 3 for A, C, G, T (either case, U as T), 4 for any other letter. */
static unsigned char base(int c)
{
	switch (c | 32) {
	case 'a': return 0;
	case 'c': return 1;
	case 'g': return 2;
	case 't': case 'u': return 3;
	}
	return 4;
}

/* The base set of an IUB code (either case, U as T), 0 for any other letter ('?' included). */
static unsigned char bases(int c)
{
	const char *p = c > 0 && c < 128 ? strchr(IUB, toupper(c) == 'U' ? 'T' : toupper(c)) : NULL;

	return p ? p - IUB : 0;
}

/* Writes the k-mers of s (n bases) to out in order, skipping those holding a 4; returns their count. */
static size_t kmers(const unsigned char *s, size_t n, uint64_t *out)
{
	uint64_t w = 0, mask = k == 32 ? ~(uint64_t)0 : ((uint64_t)1 << 2 * k) - 1;
	size_t i, run = 0, m = 0;

	for (i = 0; i < n; i++) {
		if (s[i] > 3) {
			run = 0;
			continue;
		}
		w = (w << 2 | s[i]) & mask;
		if (++run >= (size_t)k)
			out[m++] = w;
	}
	return m;
}

static int cmp(const void *a, const void *b)
{
	uint64_t x = *(const uint64_t *)a, y = *(const uint64_t *)b;

	return (x > y) - (x < y);
}

/* Appends an entry of s (n base sets) to the library; returns 0 when memory runs out. */
static int add(const unsigned char *s, size_t n)
{
	entry *e = realloc(lib, (nlib + 1) * sizeof *e);
	size_t cap = n + 1, m = 0, count, have, next, idx, i, j, p;
	uint64_t *km = malloc(cap * sizeof *km), *t, w;
	int b;

	if (e)
		lib = e;
	if (!e || !km) {
		free(km);
		return 0;
	}
	for (p = 0; p + k <= n; p++) {
		for (i = 0, count = 1; i < (size_t)k && count <= MAX_KMERS; i++)
			count *= __builtin_popcount(s[p + i]);
		if (!count || count > MAX_KMERS)
			continue;
		if (m + count > cap) {
			if (!(t = realloc(km, 2 * (m + count) * sizeof *km))) {
				free(km);
				return 0;
			}
			km = t;
			cap = 2 * (m + count);
		}
		/* Each letter multiplies the k-mers so far by its bases, written from the back. */
		km[m] = 0;
		for (i = 0, have = 1; i < (size_t)k; i++, have = next) {
			next = have * __builtin_popcount(s[p + i]);
			for (j = have, idx = next; j-- > 0; )
				for (w = km[m + j], b = 3; b >= 0; b--)
					if (s[p + i] >> b & 1)
						km[m + --idx] = w << 2 | b;
		}
		m += have;
	}
	qsort(km, m, sizeof *km, cmp);
	for (i = j = 0; i < m; i++)
		if (!j || km[i] != km[j - 1])
			km[j++] = km[i];
	lib[nlib].kmers = km;
	lib[nlib++].n = j;
	return 1;
}

/* Scores the query q (n bases) against every entry into out; returns 0 when memory runs out. */
static int score(const unsigned char *q, size_t n, double *out)
{
	uint64_t *km = malloc((n + 1) * sizeof *km);
	size_t m, i, found;
	int e;

	if (!km)
		return 0;
	m = kmers(q, n, km);
	for (e = 0; e < nlib; e++) {
		for (i = found = 0; i < m; i++)
			found += bsearch(&km[i], lib[e].kmers, lib[e].n, sizeof *km, cmp) != NULL;
		out[e] = m ? (double)found / m : 0;
	}
	free(km);
	return 1;
}

/* The letters of str, each turned into a number by code. */
static unsigned char *codes(JNIEnv *env, jstring str, size_t *n, unsigned char (*code)(int))
{
	const jchar *c = (*env)->GetStringChars(env, str, NULL);
	unsigned char *p;
	size_t i;

	*n = (*env)->GetStringLength(env, str);
	p = c ? malloc(*n + 1) : NULL;
	for (i = 0; p && i < *n; i++)
		p[i] = code(c[i]);
	if (c)
		(*env)->ReleaseStringChars(env, str, c);
	return p;
}

/* Frees the library and takes the k-mer size; returns 0, with an exception pending, for a bad size. */
static int start(JNIEnv *env, jint kmerSize)
{
	release();
	if (kmerSize < 1 || kmerSize > 32) {
		fail(env, "java/lang/IllegalArgumentException", "k-mer size outside 1 to 32");
		return 0;
	}
	k = kmerSize;
	return 1;
}

static void search(JNIEnv *env, jstring query, jdoubleArray scores, jbooleanArray rev)
{
	size_t n, i;
	unsigned char *q = codes(env, query, &n, base), c;
	double *f = malloc((nlib + 1) * sizeof *f), *r = malloc((nlib + 1) * sizeof *r), *tmp;
	double best_f = 0, best_r = 0;
	jsize len = (*env)->GetArrayLength(env, scores);
	jboolean flip = JNI_FALSE;
	int e;

	if (!q || !f || !r || !score(q, n, f))
		goto oom;
	if (rev) {
		for (i = 0; i < n - i; i++) {
			c = q[i];
			q[i] = q[n - 1 - i] > 3 ? 4 : 3 - q[n - 1 - i];
			q[n - 1 - i] = c > 3 ? 4 : 3 - c;
		}
		if (!score(q, n, r))
			goto oom;
		for (e = 0; e < nlib; e++) {
			best_f = f[e] > best_f ? f[e] : best_f;
			best_r = r[e] > best_r ? r[e] : best_r;
		}
		if (best_r > best_f) {
			flip = JNI_TRUE;
			tmp = f;
			f = r;
			r = tmp;
		}
		(*env)->SetBooleanArrayRegion(env, rev, 0, 1, &flip);
	}
	(*env)->SetDoubleArrayRegion(env, scores, 0, len < nlib ? len : nlib, f);
	goto done;
oom:
	fail(env, "java/lang/OutOfMemoryError", "SEQ_SignalFinderJNI");
done:
	free(q);
	free(f);
	free(r);
}

JNIEXPORT void JNICALL FN(native_1prepareLibraryFromFile)(JNIEnv *env, jobject self,
	jstring path, jint kmerSize)
{
	const char *name;
	FILE *file;
	unsigned char *s = NULL, *t;
	size_t n = 0, cap = 0;
	int c, in_record = 0, ok = 1;

	if (!start(env, kmerSize) || !(name = (*env)->GetStringUTFChars(env, path, NULL)))
		return;
	file = fopen(name, "r");
	if (!file)
		fail(env, "java/lang/IllegalArgumentException", name);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!file)
		return;
	/* A '>' starts a record and its header line; the letters of the lines after it follow. */
	while (ok && (c = getc(file)) != EOF) {
		if (c == '>') {
			if (in_record)
				ok = add(s, n);
			in_record = 1;
			n = 0;
			while ((c = getc(file)) != EOF && c != '\n')
				;
		}
		else if (in_record && c > ' ') {
			if (n == cap) {
				if (!(t = realloc(s, cap * 2 + 4096))) {
					ok = 0;
					break;
				}
				s = t;
				cap = cap * 2 + 4096;
			}
			s[n++] = bases(c);
		}
	}
	if (ok && in_record)
		ok = add(s, n);
	if (!ok)
		fail(env, "java/lang/OutOfMemoryError", "SEQ_SignalFinderJNI");
	fclose(file);
	free(s);
}

JNIEXPORT void JNICALL FN(native_1prepareLibrary)(JNIEnv *env, jobject self,
	jobjectArray sequences, jint kmerSize)
{
	jsize i, count;
	jstring str;
	unsigned char *s;
	size_t n;
	int ok;

	if (!start(env, kmerSize))
		return;
	count = (*env)->GetArrayLength(env, sequences);
	for (i = 0; i < count; i++) {
		str = (*env)->GetObjectArrayElement(env, sequences, i);
		s = codes(env, str, &n, bases);
		ok = s && add(s, n);
		free(s);
		(*env)->DeleteLocalRef(env, str);
		if (!ok) {
			fail(env, "java/lang/OutOfMemoryError", "SEQ_SignalFinderJNI");
			return;
		}
	}
}

JNIEXPORT void JNICALL FN(native_1releaseResources)(JNIEnv *env, jobject self)
{
	release();
}

JNIEXPORT void JNICALL FN(native_1search)(JNIEnv *env, jobject self, jstring query,
	jdoubleArray scores)
{
	search(env, query, scores, NULL);
}

JNIEXPORT void JNICALL FN(native_1searchBothOrientations)(JNIEnv *env, jobject self,
	jstring query, jdoubleArray scores, jbooleanArray isReversed)
{
	search(env, query, scores, isReversed);
}
