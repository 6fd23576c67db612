/*
 * Stand-in for libffmpeg_interface.so, the JNI library behind com.mivoro.FFmpeg, which is
 * outside code that cannot be had for this machine. It hands the work to the system's
 * /usr/bin/ffmpeg and /usr/bin/ffprobe (Debian's ffmpeg package), run as child processes:
 *
 *   run(argv) / ffprobe(argv)  run the argument vector (argv[0] is the program's name) and answer
 *                              true when the program exits 0.
 *   redirectSTDOUT({path})     names the file the tool's output goes to (FFmpeg calls it from its
 *                              own thread just before run, so run waits a moment for it);
 *                              closeSTDOUT() ends that.
 *   pause / cont / cancel      stop, continue and end the running child.
 *
 * ffprobe's standard output goes into the file as it is (FFmpeg.readProgressMap parses it); its
 * messages on stderr are dropped.
 * For ffmpeg the file gets one line per progress report that ffmpeg prints on stderr:
 * "<seconds done> : <percent of the input's duration> : <input's duration in seconds>", the form
 * FFmpeg.getProgress reads.
 * Built by build/prepare.sh with gcc into the folder on java.library.path.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t redirected = PTHREAD_COND_INITIALIZER;
static char out_path[4096];
static pid_t child = 0;

static char **to_argv(JNIEnv *env, jobjectArray arr)
{
    jsize n = (*env)->GetArrayLength(env, arr);
    char **argv = calloc(n + 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    return argv;
}

static void free_argv(char **argv)
{
    for (char **a = argv; *a; a++)
        free(*a);
    free(argv);
}

/* Waits up to 5 s for redirectSTDOUT and copies the path ("" if none came). */
static void wait_redirect(char *path)
{
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += 5;
    pthread_mutex_lock(&lock);
    while (out_path[0] == 0)
        if (pthread_cond_timedwait(&redirected, &lock, &until) == ETIMEDOUT)
            break;
    strcpy(path, out_path);
    pthread_mutex_unlock(&lock);
}

static int wait_child(pid_t pid)
{
    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
        ;
    pthread_mutex_lock(&lock);
    child = 0;
    pthread_mutex_unlock(&lock);
    return WIFEXITED(status) && WEXITSTATUS(status) == 0;
}

/* Parses "[-]HH:MM:SS.frac" into hundredths of a second; -1 if it is not such a time. */
static long parse_time(const char *s)
{
    int h = 0, m = 0, sec = 0, frac = 0, digits = 0;
    if (sscanf(s, "%d:%d:%d", &h, &m, &sec) != 3 || h < 0 || s[0] == '-')
        return -1;
    const char *dot = strchr(s, '.');
    if (dot && dot - s <= 12)
        for (const char *p = dot + 1; *p >= '0' && *p <= '9' && digits < 2; p++, digits++)
            frac = frac * 10 + (*p - '0');
    if (digits == 1)
        frac *= 10;
    return ((h * 60L + m) * 60L + sec) * 100L + frac;
}

static void report(int fd, const char *line, long *duration)
{
    const char *p;
    if (*duration <= 0 && (p = strstr(line, "Duration: ")) != NULL)
        *duration = parse_time(p + 10);
    if ((p = strstr(line, "time=")) != NULL) {
        long t = parse_time(p + 5);
        if (t < 0)
            return;
        long pct = *duration > 0 ? t * 10000 / *duration : 0;
        long d = *duration > 0 ? *duration : 0;
        char out[128];
        int n = snprintf(out, sizeof out, "%ld.%02ld : %ld.%02ld : %ld.%02ld\n",
                         t / 100, t % 100, pct / 100, pct % 100, d / 100, d % 100);
        if (write(fd, out, n) < 0)
            return;
    }
}

static jboolean spawn_tool(JNIEnv *env, jobjectArray args, int is_ffmpeg)
{
    char path[sizeof out_path];
    char **argv = to_argv(env, args);
    int fds[2] = {-1, -1}, outfd = -1;
    posix_spawn_file_actions_t fa;
    pid_t pid;

    wait_redirect(path);
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    if (is_ffmpeg) {
        outfd = open(path[0] ? path : "/dev/null", O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0644);
        if (pipe2(fds, O_CLOEXEC) == 0)
            posix_spawn_file_actions_adddup2(&fa, fds[1], 2);
        posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", O_WRONLY, 0);
    } else {
        posix_spawn_file_actions_addopen(&fa, 1, path[0] ? path : "/dev/null",
                                         O_WRONLY | O_CREAT | O_TRUNC, 0644);
        posix_spawn_file_actions_addopen(&fa, 2, "/dev/null", O_WRONLY, 0);
    }
    int err = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    free_argv(argv);
    if (fds[1] >= 0)
        close(fds[1]);
    if (err != 0) {
        if (fds[0] >= 0)
            close(fds[0]);
        if (outfd >= 0)
            close(outfd);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    child = pid;
    pthread_mutex_unlock(&lock);

    if (fds[0] >= 0) {
        /* ffmpeg ends its progress lines with '\r' and its other lines with '\n'. */
        char buf[4096], line[4096];
        size_t len = 0;
        long duration = -1;
        ssize_t n;
        while ((n = read(fds[0], buf, sizeof buf)) != 0) {
            if (n < 0) {
                if (errno == EINTR)
                    continue;
                break;
            }
            for (ssize_t i = 0; i < n; i++) {
                if (buf[i] == '\r' || buf[i] == '\n' || len == sizeof line - 1) {
                    line[len] = 0;
                    report(outfd, line, &duration);
                    len = 0;
                } else {
                    line[len++] = buf[i];
                }
            }
        }
        close(fds[0]);
    }
    if (outfd >= 0)
        close(outfd);
    return wait_child(pid) ? JNI_TRUE : JNI_FALSE;
}

static jboolean signal_child(int sig)
{
    pthread_mutex_lock(&lock);
    pid_t pid = child;
    pthread_mutex_unlock(&lock);
    return pid > 0 && kill(pid, sig) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_run(JNIEnv *env, jobject self, jobjectArray argv)
{
    return spawn_tool(env, argv, 1);
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_ffprobe(JNIEnv *env, jobject self, jobjectArray argv)
{
    return spawn_tool(env, argv, 0);
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_redirectSTDOUT(JNIEnv *env, jclass cls, jobjectArray argv)
{
    if ((*env)->GetArrayLength(env, argv) < 1)
        return JNI_FALSE;
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, argv, 0);
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    pthread_mutex_lock(&lock);
    snprintf(out_path, sizeof out_path, "%s", c);
    pthread_cond_broadcast(&redirected);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_mivoro_FFmpeg_closeSTDOUT(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    out_path[0] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_pause(JNIEnv *env, jobject self)
{
    return signal_child(SIGSTOP);
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_cont(JNIEnv *env, jobject self)
{
    return signal_child(SIGCONT);
}

JNIEXPORT jboolean JNICALL Java_com_mivoro_FFmpeg_cancel(JNIEnv *env, jobject self)
{
    return signal_child(SIGKILL);
}
