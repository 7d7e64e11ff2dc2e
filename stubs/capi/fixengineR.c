/*
 * Stand-in for fixengineR, the native library a C program using api.capi provides to
 * JApiListener: each callback prints what it gets, with the number the listener was
 * registered under (CFixListenerRef.createListener). The JVM that capihost starts loads it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_caldalix_cs_fix_fixgateway_api_capi_JApiListener_##name

/* a copy of the string with SOH shown as '|', to be freed */
static char *text(JNIEnv *env, jstring s)
{
	const char *t = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
	char *c = strdup(t), *p;

	for (p = c; *p; p++)
		if (*p == 1)
			*p = '|';
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, t);
	return c;
}

JNIEXPORT void JNICALL FN(handleStateChanged)(JNIEnv *env, jobject self, jint ref, jstring session,
		jint newState, jint oldState, jint reason, jstring reasonText)
{
	char *s = text(env, session), *r = text(env, reasonText);

	printf("listener %d: state changed: %s %d -> %d, reason %d: %s\n", ref, s, oldState, newState, reason, r);
	fflush(stdout);
	free(s);
	free(r);
}

JNIEXPORT void JNICALL FN(handleMsgReceived)(JNIEnv *env, jobject self, jint ref, jstring message)
{
	char *m = text(env, message);

	printf("listener %d: message received: %s\n", ref, m);
	fflush(stdout);
	free(m);
}

JNIEXPORT void JNICALL FN(handleAsyncError)(JNIEnv *env, jobject self, jint ref, jstring session,
		jint code, jstring errText, jobject exception)
{
	char *s = text(env, session), *e = text(env, errText);

	printf("listener %d: async error: %s code %d: %s\n", ref, s, code, e);
	fflush(stdout);
	free(s);
	free(e);
}
