/*
 * Stand-in for the native library torrilix_android_continuousexecution (the original is not
 * available): written for this project from TorrilixProcessRestarter. startImpl forks a watchdog
 * process that waits on a pipe to the app's process. When the app's process dies, the pipe closes
 * and the watchdog starts the restarter activity with the system's "am" tool, which brings the
 * process back; stopImpl tells the watchdog to end without restarting.
 */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pid_t watchdog = -1;
static int watchdog_pipe = -1;

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_continuousexecution_TorrilixProcessRestarter_startImpl(JNIEnv *env, jclass cls, jstring package_name, jstring restarter_name)
{
	char component[1024];
	char *argv[] = { "am", "start", "-n", component, NULL };
	const char *package_chars, *restarter_chars;
	int fds[2], fd, null_fd;
	long max_fd = sysconf(_SC_OPEN_MAX);
	char stop = 0;
	ssize_t n;
	pid_t pid;

	if (watchdog > 0)
		return JNI_TRUE;
	if (package_name == NULL || restarter_name == NULL)
		return JNI_FALSE;
	package_chars = (*env)->GetStringUTFChars(env, package_name, NULL);
	restarter_chars = (*env)->GetStringUTFChars(env, restarter_name, NULL);
	if (package_chars != NULL && restarter_chars != NULL)
		snprintf(component, sizeof component, "%s/%s", package_chars, restarter_chars);
	if (package_chars != NULL)
		(*env)->ReleaseStringUTFChars(env, package_name, package_chars);
	if (restarter_chars != NULL)
		(*env)->ReleaseStringUTFChars(env, restarter_name, restarter_chars);
	if (package_chars == NULL || restarter_chars == NULL)
		return JNI_FALSE;

	if (pipe(fds) != 0)
		return JNI_FALSE;
	pid = fork();
	if (pid < 0) {
		close(fds[0]);
		close(fds[1]);
		return JNI_FALSE;
	}
	if (pid == 0) {
		/* Watchdog: only async-signal-safe calls from here on. It keeps none of the app's files
		 * open but the reading end of the pipe. */
		for (fd = 0; fd < max_fd; fd++)
			if (fd != fds[0])
				close(fd);
		/* Read returns 0 once every writer is gone, i.e. the app's process has ended; stopImpl
		 * writes a byte first. */
		do
			n = read(fds[0], &stop, 1);
		while (n < 0);
		if (n == 1 && stop == 's')
			_exit(0);
		null_fd = open("/dev/null", O_RDWR);
		if (null_fd >= 0) {
			dup2(null_fd, 0);
			dup2(null_fd, 1);
			dup2(null_fd, 2);
		}
		execve("/system/bin/am", argv, environ);
		_exit(1);
	}
	close(fds[0]);
	fcntl(fds[1], F_SETFD, FD_CLOEXEC);
	watchdog = pid;
	watchdog_pipe = fds[1];
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_continuousexecution_TorrilixProcessRestarter_stopImpl(JNIEnv *env, jclass cls)
{
	char stop = 's';
	int ok;

	if (watchdog <= 0)
		return JNI_FALSE;
	ok = write(watchdog_pipe, &stop, 1) == 1;
	close(watchdog_pipe);
	if (!ok)
		kill(watchdog, SIGKILL);
	waitpid(watchdog, NULL, 0);
	watchdog = -1;
	watchdog_pipe = -1;
	return JNI_TRUE;
}
