/*
 * Stand-in for a C program using the engine through api.capi (JNI): it creates a JVM, an engine
 * from a setup file (CFixEngineFactory), registers listener number 1 (CFixListenerRef, attach),
 * opens the session, waits up to 30 seconds for it to be open, sends one message ('|' stands for
 * SOH), prints the callbacks fixengineR gets for 3 seconds, and closes.
 * Usage: capihost [JVM options, e.g. -Djava.class.path=... -Djava.library.path=...] <setup> <message>
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CAPI "com/caldalix/cs/fix/fixgateway/api/capi/"

static JNIEnv *env;

static void check(const char *what)
{
	if ((*env)->ExceptionCheck(env)) {
		fprintf(stderr, "%s failed: ", what);
		(*env)->ExceptionDescribe(env);
		exit(1);
	}
}

static jobject callStatic(const char *cls, const char *name, const char *sig, jvalue *args)
{
	jclass c = (*env)->FindClass(env, cls);
	jobject o;

	check(cls);
	o = (*env)->CallStaticObjectMethodA(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args);
	check(name);
	return o;
}

static jint call(jobject api, const char *name, const char *sig, jvalue *args)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, api), name, sig);
	jint r = 0;

	check(name);
	if (sig[strlen(sig) - 1] == 'I')
		r = (*env)->CallIntMethodA(env, api, m, args);
	else
		(*env)->CallVoidMethodA(env, api, m, args);
	check(name);
	return r;
}

int main(int argc, char **argv)
{
	JavaVMOption options[16];
	JavaVMInitArgs vmArgs;
	JavaVM *jvm;
	jvalue a[1];
	jobject api;
	char *p;
	int i, n = 0;

	for (i = 1; i < argc && argv[i][0] == '-' && n < 16; i++)
		options[n++].optionString = argv[i];
	if (argc - i != 2) {
		fprintf(stderr, "Usage: capihost [JVM options] <setup> <message>\n");
		return 2;
	}
	vmArgs.version = JNI_VERSION_1_8;
	vmArgs.nOptions = n;
	vmArgs.options = options;
	vmArgs.ignoreUnrecognized = JNI_FALSE;
	if (JNI_CreateJavaVM(&jvm, (void **)&env, &vmArgs) != JNI_OK) {
		fprintf(stderr, "could not create the JVM\n");
		return 1;
	}
	a[0].l = (*env)->NewStringUTF(env, argv[i]);
	a[0].l = callStatic(CAPI "CFixEngineFactory", "createProperties", "(Ljava/lang/String;)L" CAPI "CProperties;", a);
	api = callStatic(CAPI "CFixEngineFactory", "createFixEngine", "(L" CAPI "CProperties;)L" CAPI "CManagedAPI;", a);
	a[0].i = 1;
	a[0].l = callStatic(CAPI "CFixListenerRef", "createListener", "(I)L" CAPI "CFixListenerRef;", a);
	call(api, "attach", "(L" CAPI "CFixListenerRef;)V", a);
	call(api, "open", "()V", NULL);
	call(api, "startDispatcher", "()V", NULL);
	for (n = 0; n < 300 && call(api, "getState", "()I", NULL) != 2; n++)
		usleep(100000);
	printf("state: %d\n", call(api, "getState", "()I", NULL));
	for (p = argv[i + 1]; *p; p++)
		if (*p == '|')
			*p = 1;
	a[0].l = (*env)->NewStringUTF(env, argv[i + 1]);
	call(api, "sendMessage", "(Ljava/lang/String;)V", a);
	printf("message sent\n");
	fflush(stdout);
	sleep(3);
	call(api, "close", "()V", NULL);
	sleep(1);
	printf("closed\n");
	return 0;
}
