/*
 * seq_jnidp.c: the SEQ_JNIDP native library behind PairwiseJNIDPaligner (nucleotides) and
 * PairwiseAADPaligner (amino acids).
 *
 * Pairwise dynamic-programming alignment with affine gaps. Scores are higher for better
 * alignments. A run of k spaces costs gap + k * extension, so a single space costs
 * gap + extension. Spaces before the first or after the last letter of either sequence cost
 * nothing (overlap alignment). The results are the aligned column indices at which s or t has a
 * space, ascending and closed by -1 when the Java buffer has room for it, and the score, rounded,
 * in cost[0].
 *
 * Nucleotides are IUB codes (either case; U reads as T, X as N); each code stands for a set of
 * bases, and any other letter, '-' included, for none. Two codes score
 *   mismatch + (match - mismatch) * shared / (size1 * size2),
 * the expected score when each code is read as one of its bases at random; codes sharing no base
 * score mismatch. The matrices by name:
 *   CSA_MATRIX (default): match 10, mismatch -10.
 *   PRIMER_MATRIX: match 5, mismatch -4; a read base (s) that the degenerate primer code (t)
 *     includes is a full match.
 *   BISULFITE_MATRIX: as CSA_MATRIX, and a reference (t) Y matches C, T or Y fully and a reference
 *     R matches G, A or R fully, since a converted C reads as T (G as A on the other strand).
 * Amino acids are scored with BLOSUM62 (the published table with B, J, Z, X and *); letters
 * outside it count as X.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#if __has_include("com_nortaro_seqshared_model_analysis_alignment_PairwiseJNIDPaligner.h")
#include "com_nortaro_seqshared_model_analysis_alignment_PairwiseJNIDPaligner.h"
#endif
#if __has_include("com_nortaro_seqshared_model_analysis_alignment_PairwiseAADPaligner.h")
#include "com_nortaro_seqshared_model_analysis_alignment_PairwiseAADPaligner.h"
#endif

#define FN(cls, name) Java_com_nortaro_seqshared_model_analysis_alignment_##cls##_##name

enum { CSA, PRIMER, BISULFITE };
enum { A = 1, C = 2, G = 4, T = 8, R = A | G, Y = C | T };

static double nt_gap = 22.5, nt_ext = 8.5, aa_gap = 9.0, aa_ext = 2.0;
static int nt_matrix = CSA;

static const char AA[] = "ARNDCQEGHILKMFPSTWYVBJZX*";
static const signed char BLOSUM62[25][25] = {
	{ 4,-1,-2,-2, 0,-1,-1, 0,-2,-1,-1,-1,-1,-2,-1, 1, 0,-3,-2, 0,-2,-1,-1,-1,-4},
	{-1, 5, 0,-2,-3, 1, 0,-2, 0,-3,-2, 2,-1,-3,-2,-1,-1,-3,-2,-3,-1,-2, 0,-1,-4},
	{-2, 0, 6, 1,-3, 0, 0, 0, 1,-3,-3, 0,-2,-3,-2, 1, 0,-4,-2,-3, 4,-3, 0,-1,-4},
	{-2,-2, 1, 6,-3, 0, 2,-1,-1,-3,-4,-1,-3,-3,-1, 0,-1,-4,-3,-3, 4,-3, 1,-1,-4},
	{ 0,-3,-3,-3, 9,-3,-4,-3,-3,-1,-1,-3,-1,-2,-3,-1,-1,-2,-2,-1,-3,-1,-3,-1,-4},
	{-1, 1, 0, 0,-3, 5, 2,-2, 0,-3,-2, 1, 0,-3,-1, 0,-1,-2,-1,-2, 0,-2, 4,-1,-4},
	{-1, 0, 0, 2,-4, 2, 5,-2, 0,-3,-3, 1,-2,-3,-1, 0,-1,-3,-2,-2, 1,-3, 4,-1,-4},
	{ 0,-2, 0,-1,-3,-2,-2, 6,-2,-4,-4,-2,-3,-3,-2, 0,-2,-2,-3,-3,-1,-4,-2,-1,-4},
	{-2, 0, 1,-1,-3, 0, 0,-2, 8,-3,-3,-1,-2,-1,-2,-1,-2,-2, 2,-3, 0,-3, 0,-1,-4},
	{-1,-3,-3,-3,-1,-3,-3,-4,-3, 4, 2,-3, 1, 0,-3,-2,-1,-3,-1, 3,-3, 3,-3,-1,-4},
	{-1,-2,-3,-4,-1,-2,-3,-4,-3, 2, 4,-2, 2, 0,-3,-2,-1,-2,-1, 1,-4, 3,-3,-1,-4},
	{-1, 2, 0,-1,-3, 1, 1,-2,-1,-3,-2, 5,-1,-3,-1, 0,-1,-3,-2,-2, 0,-3, 1,-1,-4},
	{-1,-1,-2,-3,-1, 0,-2,-3,-2, 1, 2,-1, 5, 0,-2,-1,-1,-1,-1, 1,-3, 2,-1,-1,-4},
	{-2,-3,-3,-3,-2,-3,-3,-3,-1, 0, 0,-3, 0, 6,-4,-2,-2, 1, 3,-1,-3, 0,-3,-1,-4},
	{-1,-2,-2,-1,-3,-1,-1,-2,-2,-3,-3,-1,-2,-4, 7,-1,-1,-4,-3,-2,-2,-3,-1,-1,-4},
	{ 1,-1, 1, 0,-1, 0, 0, 0,-1,-2,-2, 0,-1,-2,-1, 4, 1,-3,-2,-2, 0,-2, 0,-1,-4},
	{ 0,-1, 0,-1,-1,-1,-1,-2,-2,-1,-1,-1,-1,-2,-1, 1, 5,-2,-2, 0,-1,-1,-1,-1,-4},
	{-3,-3,-4,-4,-2,-2,-3,-2,-2,-3,-2,-3,-1, 1,-4,-3,-2,11, 2,-3,-4,-2,-2,-1,-4},
	{-2,-2,-2,-3,-2,-1,-2,-3, 2,-1,-1,-2,-1, 3,-3,-2,-2, 2, 7,-1,-3,-1,-2,-1,-4},
	{ 0,-3,-3,-3,-1,-2,-2,-3,-3, 3, 1,-2, 1,-1,-2,-2, 0,-3,-1, 4,-3, 2,-2,-1,-4},
	{-2,-1, 4, 4,-3, 0, 1,-1, 0,-3,-4, 0,-3,-3,-2, 0,-1,-4,-3,-3, 4,-3, 0,-1,-4},
	{-1,-2,-3,-3,-1,-2,-3,-4,-3, 3, 3,-3, 2, 0,-3,-2,-1,-2,-1, 2,-3, 3,-3,-1,-4},
	{-1, 0, 0, 1,-3, 4, 4,-2, 0,-3,-3, 1,-1,-3,-1, 0,-1,-2,-2,-2, 0,-3, 4,-1,-4},
	{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-4},
	{-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4,-4, 1}
};

/* The code of one letter: its set of bases for nucleotides, its BLOSUM62 index for amino acids. */
static unsigned char code(jchar c, int aa)
{
	const char *p;

	if (c >= 'a' && c <= 'z')
		c -= 'a' - 'A';
	if (aa) {
		p = c > 0 && c < 128 ? strchr(AA, c) : NULL;
		return p ? p - AA : 23;
	}
	switch (c) {
	case 'A': return A;
	case 'C': return C;
	case 'G': return G;
	case 'T': case 'U': return T;
	case 'R': return R;
	case 'Y': return Y;
	case 'K': return G | T;
	case 'M': return A | C;
	case 'S': return C | G;
	case 'W': return A | T;
	case 'B': return C | G | T;
	case 'D': return A | G | T;
	case 'H': return A | C | T;
	case 'V': return A | C | G;
	case 'N': case 'X': return A | C | G | T;
	}
	return 0;
}

static int bases(int set)
{
	return (set & 1) + (set >> 1 & 1) + (set >> 2 & 1) + (set >> 3 & 1);
}

/* The score of s code a against t code b in the current nucleotide matrix. */
static double nt_score(int a, int b)
{
	double match = nt_matrix == PRIMER ? 5 : 10, mismatch = nt_matrix == PRIMER ? -4 : -10;
	int shared = bases(a & b);

	if (!shared)
		return mismatch;
	if ((a & ~b) == 0 && (nt_matrix == PRIMER || (nt_matrix == BISULFITE && (b == Y || b == R))))
		return match;
	return mismatch + (match - mismatch) * shared / (bases(a) * bases(b));
}

/*
 * Aligns s (n codes) with t (m codes), scoring s code a against t code b with sc[a * w + b].
 * Writes one letter per aligned column to cols ('M' both letters, 'S' a letter of s against a
 * space, 'T' a letter of t against a space) and the score to *score. Returns the number of
 * columns, or -1 when memory runs out.
 */
static int dp(const unsigned char *s, int n, const unsigned char *t, int m, const double *sc,
	int w, double gap, double ext, char *cols, double *score)
{
	double *H = malloc((m + 1) * sizeof *H), *X = malloc((m + 1) * sizeof *X);
	double *last = malloc((n + 1) * sizeof *last), diag, y, mm, o, e, best;
	/* Per cell: bits 0-1 the state that ends best (0 letters, 1 space in t, 2 space in s),
	   bit 2 the space in t extends the one above, bit 3 the space in s the one to the left. */
	unsigned char *tb = malloc((size_t)n * m + 1), b;
	int i, j, k = 0, bi = n, bj = m, st;

	if (!H || !X || !last || !tb) {
		k = -1;
		goto done;
	}
	for (j = 0; j <= m; j++) {
		H[j] = 0;
		X[j] = -INFINITY;
	}
	last[0] = 0;
	for (i = 1; i <= n; i++) {
		diag = H[0];
		y = -INFINITY;
		for (j = 1; j <= m; j++) {
			b = 0;
			mm = diag + sc[s[i - 1] * w + t[j - 1]];
			o = H[j] - gap - ext;
			e = X[j] - ext;
			if (e > o)
				b |= 4;
			X[j] = e > o ? e : o;
			o = H[j - 1] - gap - ext;
			e = y - ext;
			if (e > o)
				b |= 8;
			y = e > o ? e : o;
			diag = H[j];
			if (mm >= X[j] && mm >= y)
				H[j] = mm;
			else if (X[j] >= y) {
				H[j] = X[j];
				b |= 1;
			}
			else {
				H[j] = y;
				b |= 2;
			}
			tb[(size_t)(i - 1) * m + j - 1] = b;
		}
		last[i] = H[m];
	}
	/* The alignment ends at the last letter of s or of t; the rest of the other is free. */
	best = H[m];
	for (j = m - 1; j >= 0; j--)
		if (H[j] > best) {
			best = H[j];
			bj = j;
		}
	for (i = n - 1; i >= 0; i--)
		if (last[i] > best) {
			best = last[i];
			bi = i;
			bj = m;
		}
	*score = best;
	for (j = m; j > bj; j--)
		cols[k++] = 'T';
	for (i = n; i > bi; i--)
		cols[k++] = 'S';
	for (i = bi, j = bj, st = -1; i > 0 && j > 0;) {
		b = tb[(size_t)(i - 1) * m + j - 1];
		if (st < 0)
			st = b & 3;
		if (st == 0) {
			cols[k++] = 'M';
			i--;
			j--;
			st = -1;
		}
		else if (st == 1) {
			cols[k++] = 'S';
			i--;
			st = b & 4 ? 1 : -1;
		}
		else {
			cols[k++] = 'T';
			j--;
			st = b & 8 ? 2 : -1;
		}
	}
	for (; i > 0; i--)
		cols[k++] = 'S';
	for (; j > 0; j--)
		cols[k++] = 'T';
	for (i = 0; i < k / 2; i++) {
		b = cols[i];
		cols[i] = cols[k - 1 - i];
		cols[k - 1 - i] = b;
	}
done:
	free(H);
	free(X);
	free(last);
	free(tb);
	return k;
}

/* Writes to out the columns from..to-1 (counted from 'from') whose letter is c, then -1. */
static void put_spaces(JNIEnv *env, jintArray out, const char *cols, int from, int to, char c)
{
	jsize len = (*env)->GetArrayLength(env, out), k = 0;
	jint *p = (*env)->GetIntArrayElements(env, out, NULL);
	int i;

	if (!p)
		return;
	for (i = from; i < to && k < len; i++)
		if (cols[i] == c)
			p[k++] = i - from;
	if (k < len)
		p[k] = -1;
	(*env)->ReleaseIntArrayElements(env, out, p, 0);
}

static unsigned char *codes(JNIEnv *env, jstring str, int *n, int aa)
{
	const jchar *c = (*env)->GetStringChars(env, str, NULL);
	unsigned char *p;
	int i;

	*n = (*env)->GetStringLength(env, str);
	p = c ? malloc(*n + 1) : NULL;
	for (i = 0; p && i < *n; i++)
		p[i] = code(c[i], aa);
	if (c)
		(*env)->ReleaseStringChars(env, str, c);
	return p;
}

/*
 * Aligns s with t. With rc, the reverse complement of s is aligned too and kept if it scores
 * higher. With range, the columns before the first and after the last letter of t are dropped
 * and range gets the first and last index of s kept (of the reverse complement if that was
 * kept).
 */
static void run(JNIEnv *env, jstring js, jstring jt, jintArray sp_s, jintArray sp_t,
	jbooleanArray rc, jintArray range, jintArray cost, int aa)
{
	static const unsigned char comp[16] = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
	double sc[25 * 25], score, score2;
	int n, m, k, k2, i, from = 0, to, w = aa ? 25 : 16;
	unsigned char *s = codes(env, js, &n, aa), *t = codes(env, jt, &m, aa), *r = NULL;
	char *cols = NULL, *cols2 = NULL, *tmp;
	jboolean flip = JNI_FALSE;
	jint out[2];

	for (i = 0; i < w * w; i++)
		sc[i] = aa ? BLOSUM62[i / w][i % w] : nt_score(i / w, i % w);
	if (!s || !t || !(cols = malloc(n + m + 1)) || (rc && !(cols2 = malloc(n + m + 1)))
		|| (rc && !(r = malloc(n + 1))))
		goto oom;
	k = dp(s, n, t, m, sc, w, aa ? aa_gap : nt_gap, aa ? aa_ext : nt_ext, cols, &score);
	if (k < 0)
		goto oom;
	if (rc) {
		for (i = 0; i < n; i++)
			r[i] = comp[s[n - 1 - i]];
		k2 = dp(r, n, t, m, sc, w, nt_gap, nt_ext, cols2, &score2);
		if (k2 < 0)
			goto oom;
		if (score2 > score) {
			flip = JNI_TRUE;
			score = score2;
			k = k2;
			tmp = cols;
			cols = cols2;
			cols2 = tmp;
		}
		(*env)->SetBooleanArrayRegion(env, rc, 0, 1, &flip);
	}
	to = k;
	if (range) {
		while (from < k && cols[from] == 'S')
			from++;
		while (to > from && cols[to - 1] == 'S')
			to--;
		out[0] = from;
		out[1] = n - (k - to) - 1;
		(*env)->SetIntArrayRegion(env, range, 0, 2, out);
	}
	put_spaces(env, sp_s, cols, from, to, 'T');
	put_spaces(env, sp_t, cols, from, to, 'S');
	out[0] = (jint)(score < 0 ? score - 0.5 : score + 0.5);
	(*env)->SetIntArrayRegion(env, cost, 0, 1, out);
	goto done;
oom:
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "SEQ_JNIDP");
done:
	free(s);
	free(t);
	free(r);
	free(cols);
	free(cols2);
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1align)(JNIEnv *env, jobject self,
	jstring s, jstring t, jintArray sp_s, jintArray sp_t, jintArray cost)
{
	run(env, s, t, sp_s, sp_t, NULL, NULL, cost, 0);
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1alignAndOrient)(JNIEnv *env, jobject self,
	jstring s, jstring t, jintArray sp_s, jintArray sp_t, jbooleanArray rc, jintArray cost)
{
	run(env, s, t, sp_s, sp_t, rc, NULL, cost, 0);
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1alignAndOrientAndTrim)(JNIEnv *env,
	jobject self, jstring s, jstring t, jintArray sp_s, jintArray sp_t, jbooleanArray rc,
	jintArray range, jintArray cost)
{
	run(env, s, t, sp_s, sp_t, rc, range, cost, 0);
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1alignAndTrim)(JNIEnv *env, jobject self,
	jstring s, jstring t, jintArray sp_s, jintArray sp_t, jintArray range, jintArray cost)
{
	run(env, s, t, sp_s, sp_t, NULL, range, cost, 0);
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1setGapPenalty)(JNIEnv *env, jobject self,
	jdouble penalty)
{
	nt_gap = penalty;
}

JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1setExtensionPenalty)(JNIEnv *env,
	jobject self, jdouble penalty)
{
	nt_ext = penalty;
}

/* Unknown names and null select CSA_MATRIX. */
JNIEXPORT void JNICALL FN(PairwiseJNIDPaligner, native_1setCostMatrix)(JNIEnv *env, jobject self,
	jstring matrix)
{
	const char *name = matrix ? (*env)->GetStringUTFChars(env, matrix, NULL) : NULL;

	nt_matrix = !name ? CSA : !strcmp(name, "PRIMER_MATRIX") ? PRIMER
		: !strcmp(name, "BISULFITE_MATRIX") ? BISULFITE : CSA;
	if (name)
		(*env)->ReleaseStringUTFChars(env, matrix, name);
}

JNIEXPORT void JNICALL FN(PairwiseAADPaligner, native_1aaAlign)(JNIEnv *env, jobject self,
	jstring s, jstring t, jintArray sp_s, jintArray sp_t, jintArray cost)
{
	run(env, s, t, sp_s, sp_t, NULL, NULL, cost, 1);
}

JNIEXPORT void JNICALL FN(PairwiseAADPaligner, native_1setGapPenalty)(JNIEnv *env, jobject self,
	jdouble penalty)
{
	aa_gap = penalty;
}

JNIEXPORT void JNICALL FN(PairwiseAADPaligner, native_1setExtensionPenalty)(JNIEnv *env,
	jobject self, jdouble penalty)
{
	aa_ext = penalty;
}
