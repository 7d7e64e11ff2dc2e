/*
 * Stand-in for libDynaPass, the third-party dynamic password (sign-in) library behind
 * com.lanlalix.fix.dynapass, which can't be had. It only lets the code run; it is no security:
 * - DPCltGetDynaPassword(sender, target, username, out[32]) writes a 32-character password:
 *   8 hex digits of the current time (seconds) and 24 hex digits of a hash of the time,
 *   sender, target and username;
 * - DPSvrCheckDynaPassword(sender, target, username, password) answers -1 if the password was
 *   not made for these names, else its age in seconds;
 * - DPSvrCheckDynaPasswordX(..., clientTime) answers -1 if the password was not made for these
 *   names or is more than an hour away from the client's time, else that distance in seconds.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_lanlalix_fix_dynapass_##name

static uint64_t fnv(uint64_t h, JNIEnv *env, jbyteArray a)
{
	jsize i, n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	jbyte *b = n > 0 ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;

	for (i = 0; i < n; i++)
		h = (h ^ (uint8_t)b[i]) * 1099511628211ULL;
	if (b != NULL)
		(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
	return (h ^ 0xff) * 1099511628211ULL;	/* field separator */
}

/* the 33-character password (with NUL) for the names at time t */
static void make(JNIEnv *env, jbyteArray sender, jbyteArray target, jbyteArray user,
		uint32_t t, char out[33])
{
	uint64_t h1 = 14695981039346656037ULL ^ t, h2 = h1 ^ 0x5bd1e995ULL;

	h1 = fnv(fnv(fnv(h1, env, sender), env, target), env, user);
	h2 = fnv(fnv(fnv(h2, env, user), env, target), env, sender);
	snprintf(out, 33, "%08x%016llx%08x", t, (unsigned long long)h1, (unsigned)(h2 >> 32));
}

/* the time the password was made at, or -1 if it wasn't made for these names */
static long long check(JNIEnv *env, jbyteArray sender, jbyteArray target, jbyteArray user,
		jbyteArray pass)
{
	char given[33] = "", expected[33], hex[9] = "";
	jsize n = pass == NULL ? 0 : (*env)->GetArrayLength(env, pass);
	uint32_t t;

	if (n != 32)
		return -1;
	(*env)->GetByteArrayRegion(env, pass, 0, 32, (jbyte *)given);
	memcpy(hex, given, 8);
	t = (uint32_t)strtoul(hex, NULL, 16);
	make(env, sender, target, user, t, expected);
	return strcmp(given, expected) == 0 ? (long long)t : -1;
}

JNIEXPORT jint JNICALL FN(DPCltGetDynaPassword)(JNIEnv *env, jobject self, jbyteArray sender,
		jbyteArray target, jbyteArray user, jbyteArray out)
{
	char pass[33];

	if (out == NULL || (*env)->GetArrayLength(env, out) < 32)
		return -1;
	make(env, sender, target, user, (uint32_t)time(NULL), pass);
	(*env)->SetByteArrayRegion(env, out, 0, 32, (jbyte *)pass);
	return 0;
}

JNIEXPORT jint JNICALL FN(DPSvrCheckDynaPassword)(JNIEnv *env, jobject self, jbyteArray sender,
		jbyteArray target, jbyteArray user, jbyteArray pass)
{
	long long t = check(env, sender, target, user, pass);

	return t < 0 ? -1 : (jint)llabs((long long)time(NULL) - t);
}

JNIEXPORT jint JNICALL FN(DPSvrCheckDynaPasswordX)(JNIEnv *env, jobject self, jbyteArray sender,
		jbyteArray target, jbyteArray user, jbyteArray pass, jlong clientTime)
{
	long long t = check(env, sender, target, user, pass);

	return t < 0 || llabs(clientTime - t) > 3600 ? -1 : (jint)llabs(clientTime - t);
}
