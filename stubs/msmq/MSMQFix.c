/*
 * Stand-in for libMSMQFix, the JNI library behind app.NativeMSMQ that drives Microsoft Message
 * Queuing, which can't be had here. It keeps real queues on local disk:
 * - a queue is an existing directory, named by the queue path name (make it with mkdir);
 * - each message is one file "<sequence number>.msg", numbered under a lock file ".seq";
 * - a receive takes the oldest message in a transaction (renamed to "*.msg.rcv"):
 *   commitMessage(true) deletes it, commitMessage(false) puts it back at the head of the queue;
 * - one receiver per queue (lock file ".receiver"); a message a dead receiver left taken is
 *   put back when the queue is next opened for receiving.
 * Return codes are the MSMQ constants of NativeMSMQ; an empty queue answers MQ_ERROR_IO_TIMEOUT
 * once the timeout (milliseconds, negative: none) has passed.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MQ_OK                           ((jint)0)
#define MQ_ERROR_ACCESS_DENIED          ((jint)0xC00E0025)
#define MQ_ERROR_INVALID_HANDLE         ((jint)0xC00E0007)
#define MQ_ERROR_QUEUE_NOT_FOUND        ((jint)0xC00E0003)
#define MQ_ERROR_SHARING_VIOLATION      ((jint)0xC00E0009)
#define MQ_ERROR_ILLEGAL_QUEUE_PATHNAME ((jint)0xC00E0014)
#define MQ_ERROR_INSUFFICIENT_RESOURCES ((jint)0xC00E0027)
#define MQ_ERROR_MESSAGE_STORAGE_FAILED ((jint)0xC00E002A)
#define MQ_ERROR_IO_TIMEOUT             ((jint)0xC00E001B)
#define MQ_ERROR_TRANSACTION_USAGE      ((jint)0xC00E0050)

#define FN(name) Java_com_caldalix_cs_fix_fixgateway_app_NativeMSMQ_##name

typedef struct {
	char dir[4096];
	int receiver;		/* opened by openIncoming */
	int lockfd;		/* ".receiver" lock of a receiver, held until close */
	char taken[4200];	/* message received and not yet committed, "" if none */
} queue;

/* one native call at a time: a receiving thread and a closing thread share a handle */
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static jfieldID handleField, errorField, msgField;

static jint fail(JNIEnv *env, jobject handle, jint code, const char *what)
{
	char text[512];
	snprintf(text, sizeof text, "%s: %s", what, strerror(errno));
	(*env)->SetObjectField(env, handle, errorField, (*env)->NewStringUTF(env, text));
	return code;
}

static queue *get(JNIEnv *env, jobject handle)
{
	return handle == NULL ? NULL : (queue *)(intptr_t)(*env)->GetLongField(env, handle, handleField);
}

static int isMessage(const struct dirent *e)
{
	size_t n = strlen(e->d_name);
	return n > 4 && strcmp(e->d_name + n - 4, ".msg") == 0;
}

static int isTaken(const struct dirent *e)
{
	size_t n = strlen(e->d_name);
	return n > 8 && strcmp(e->d_name + n - 8, ".msg.rcv") == 0;
}

JNIEXPORT void JNICALL FN(initializeMethodIds)(JNIEnv *env, jclass cls)
{
	jclass h = (*env)->FindClass(env, "com/caldalix/cs/fix/fixgateway/app/MSMQHandle");
	jclass m = (*env)->FindClass(env, "com/caldalix/cs/fix/fixgateway/app/NativeMessage");
	handleField = (*env)->GetFieldID(env, h, "handle", "J");
	errorField = (*env)->GetFieldID(env, h, "errorMessage", "Ljava/lang/String;");
	msgField = (*env)->GetFieldID(env, m, "msg", "[B");
}

static jint openQueue(JNIEnv *env, jstring name, jobject handle, int receiver)
{
	struct stat st;
	const char *path;
	queue *q;
	jint rc = MQ_OK;

	if (name == NULL || handle == NULL)
		return MQ_ERROR_ILLEGAL_QUEUE_PATHNAME;
	path = (*env)->GetStringUTFChars(env, name, NULL);
	if (*path == 0 || strlen(path) >= sizeof q->dir)
		rc = MQ_ERROR_ILLEGAL_QUEUE_PATHNAME;
	else if (stat(path, &st) != 0)
		rc = fail(env, handle, MQ_ERROR_QUEUE_NOT_FOUND, path);
	else if (!S_ISDIR(st.st_mode))
		rc = MQ_ERROR_ILLEGAL_QUEUE_PATHNAME;
	else if (access(path, R_OK | W_OK | X_OK) != 0)
		rc = fail(env, handle, MQ_ERROR_ACCESS_DENIED, path);
	if (rc != MQ_OK) {
		(*env)->ReleaseStringUTFChars(env, name, path);
		return rc;
	}
	q = calloc(1, sizeof *q);
	strcpy(q->dir, path);
	(*env)->ReleaseStringUTFChars(env, name, path);
	q->receiver = receiver;
	q->lockfd = -1;
	if (receiver) {
		char lock[4200], from[4200], to[4200];
		struct dirent **list;
		int i, n;

		snprintf(lock, sizeof lock, "%s/.receiver", q->dir);
		q->lockfd = open(lock, O_RDWR | O_CREAT, 0644);
		if (q->lockfd < 0) {
			free(q);
			return fail(env, handle, MQ_ERROR_ACCESS_DENIED, lock);
		}
		if (flock(q->lockfd, LOCK_EX | LOCK_NB) != 0) {
			close(q->lockfd);
			free(q);
			return fail(env, handle, MQ_ERROR_SHARING_VIOLATION, lock);
		}
		/* messages a receiver took and never committed go back on the queue */
		n = scandir(q->dir, &list, isTaken, alphasort);
		for (i = 0; i < n; i++) {
			snprintf(from, sizeof from, "%s/%s", q->dir, list[i]->d_name);
			snprintf(to, sizeof to, "%s", from);
			to[strlen(to) - 4] = 0;
			rename(from, to);
			free(list[i]);
		}
		if (n >= 0)
			free(list);
	}
	(*env)->SetLongField(env, handle, handleField, (jlong)(intptr_t)q);
	return MQ_OK;
}

JNIEXPORT jint JNICALL FN(openOutgoing)(JNIEnv *env, jclass cls, jstring name, jobject handle)
{
	jint rc;
	pthread_mutex_lock(&mutex);
	rc = openQueue(env, name, handle, 0);
	pthread_mutex_unlock(&mutex);
	return rc;
}

JNIEXPORT jint JNICALL FN(openIncoming)(JNIEnv *env, jclass cls, jstring name, jobject handle)
{
	jint rc;
	pthread_mutex_lock(&mutex);
	rc = openQueue(env, name, handle, 1);
	pthread_mutex_unlock(&mutex);
	return rc;
}

static jint put(JNIEnv *env, jobject handle, queue *q, jbyteArray bytes)
{
	char seqName[4200], tmp[4200], name[4200], num[32] = "";
	long long seq;
	jsize len = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
	jbyte *data;
	int fd, out;
	ssize_t n;
	jint rc = MQ_OK;

	snprintf(seqName, sizeof seqName, "%s/.seq", q->dir);
	fd = open(seqName, O_RDWR | O_CREAT, 0644);
	if (fd < 0 || flock(fd, LOCK_EX) != 0)
		return fail(env, handle, MQ_ERROR_ACCESS_DENIED, seqName);
	n = pread(fd, num, sizeof num - 1, 0);
	seq = (n > 0 ? atoll(num) : 0) + 1;
	snprintf(num, sizeof num, "%020lld\n", seq);
	snprintf(tmp, sizeof tmp, "%s/.new", q->dir);
	snprintf(name, sizeof name, "%s/%.20s.msg", q->dir, num);
	out = open(tmp, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	data = len > 0 ? (*env)->GetByteArrayElements(env, bytes, NULL) : NULL;
	if (out < 0 || (len > 0 && write(out, data, len) != len) || close(out) != 0
			|| rename(tmp, name) != 0)
		rc = fail(env, handle, MQ_ERROR_MESSAGE_STORAGE_FAILED, name);
	else if (pwrite(fd, num, strlen(num), 0) < 0)
		rc = fail(env, handle, MQ_ERROR_MESSAGE_STORAGE_FAILED, seqName);
	if (data != NULL)
		(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	close(fd);
	return rc;
}

JNIEXPORT jint JNICALL FN(sendMessage)(JNIEnv *env, jclass cls, jobject handle, jobject message)
{
	queue *q;
	jint rc;

	pthread_mutex_lock(&mutex);
	q = get(env, handle);
	if (q == NULL)
		rc = MQ_ERROR_INVALID_HANDLE;
	else if (q->receiver)
		rc = MQ_ERROR_ACCESS_DENIED;
	else
		rc = put(env, handle, q, message == NULL ? NULL :
				(jbyteArray)(*env)->GetObjectField(env, message, msgField));
	pthread_mutex_unlock(&mutex);
	return rc;
}

/* takes the oldest message: 1 taken, 0 queue empty, -1 failed */
static int take(JNIEnv *env, queue *q, jobject message)
{
	struct dirent **list;
	char from[4200];
	struct stat st;
	jbyteArray bytes;
	jbyte *data;
	int i, n, fd, rc = 0;

	n = scandir(q->dir, &list, isMessage, alphasort);
	if (n < 0)
		return -1;
	if (n > 0) {
		snprintf(from, sizeof from, "%s/%s", q->dir, list[0]->d_name);
		snprintf(q->taken, sizeof q->taken, "%s.rcv", from);
		rc = -1;
		fd = open(from, O_RDONLY);
		if (fd >= 0 && fstat(fd, &st) == 0 && rename(from, q->taken) == 0) {
			data = malloc(st.st_size + 1);
			if (read(fd, data, st.st_size) == st.st_size) {
				bytes = (*env)->NewByteArray(env, st.st_size);
				(*env)->SetByteArrayRegion(env, bytes, 0, st.st_size, data);
				(*env)->SetObjectField(env, message, msgField, bytes);
				rc = 1;
			} else
				rename(q->taken, from);
			free(data);
		}
		if (rc != 1)
			q->taken[0] = 0;
		if (fd >= 0)
			close(fd);
	}
	for (i = 0; i < n; i++)
		free(list[i]);
	free(list);
	return rc;
}

JNIEXPORT jint JNICALL FN(recvMessage)(JNIEnv *env, jclass cls, jobject handle, jint timeout, jobject message)
{
	struct timespec start, now;
	queue *q;
	jint rc;
	int got;

	clock_gettime(CLOCK_MONOTONIC, &start);
	for (;;) {
		pthread_mutex_lock(&mutex);
		q = get(env, handle);
		if (q == NULL)
			rc = MQ_ERROR_INVALID_HANDLE;
		else if (!q->receiver || message == NULL)
			rc = MQ_ERROR_ACCESS_DENIED;
		else if (q->taken[0])
			rc = MQ_ERROR_TRANSACTION_USAGE;
		else if ((got = take(env, q, message)) < 0)
			rc = fail(env, handle, MQ_ERROR_INSUFFICIENT_RESOURCES, q->dir);
		else
			rc = got ? MQ_OK : MQ_ERROR_IO_TIMEOUT;
		pthread_mutex_unlock(&mutex);
		clock_gettime(CLOCK_MONOTONIC, &now);
		if (rc != MQ_ERROR_IO_TIMEOUT || (timeout >= 0 && (now.tv_sec - start.tv_sec) * 1000
				+ (now.tv_nsec - start.tv_nsec) / 1000000 >= timeout))
			return rc;
		usleep(50000);
	}
}

/* commit deletes the taken message, rollback puts it back */
static jint finish(queue *q, int commit)
{
	char to[4200];

	if (!q->taken[0])
		return MQ_ERROR_TRANSACTION_USAGE;
	snprintf(to, sizeof to, "%s", q->taken);
	to[strlen(to) - 4] = 0;
	if (commit ? unlink(q->taken) : rename(q->taken, to))
		return MQ_ERROR_MESSAGE_STORAGE_FAILED;
	q->taken[0] = 0;
	return MQ_OK;
}

JNIEXPORT jint JNICALL FN(commitMessage)(JNIEnv *env, jclass cls, jobject handle, jboolean commit)
{
	queue *q;
	jint rc;

	pthread_mutex_lock(&mutex);
	q = get(env, handle);
	rc = q == NULL ? MQ_ERROR_INVALID_HANDLE : finish(q, commit);
	pthread_mutex_unlock(&mutex);
	return rc;
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jclass cls, jobject handle)
{
	queue *q;

	pthread_mutex_lock(&mutex);
	q = get(env, handle);
	if (q != NULL) {
		if (q->taken[0])
			finish(q, 0);
		if (q->lockfd >= 0)
			close(q->lockfd);
		free(q);
		(*env)->SetLongField(env, handle, handleField, 0);
	}
	pthread_mutex_unlock(&mutex);
	return q == NULL ? MQ_ERROR_INVALID_HANDLE : MQ_OK;
}
