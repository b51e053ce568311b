/*
 * native-lib: the app's data layer behind AppDataRepository and PlatformEngine.
 *
 * - PlatformEngine.native_start_run learns the app from A_PlatformInterface.getPlatformInfo(0, 1, 2),
 *   copies the server setting asset (server_address) into its data directory and reads the app
 *   server's base URL from it.
 * - AppDataRepository.native_init keeps the module config and, from a thread of its own, tells
 *   PlatformEngine.on_platform_initialized.
 * - Asynchronous actions answer at once with a task id; a worker POSTs the JSON to <base>/<action>
 *   and hands the reply to the repository's notify_async_cmd_result.
 * - Synchronous actions: the storage actions are kept here, in storage.json in the data directory;
 *   the version actions answer from the config and the server's newest version; every other action
 *   is POSTed and its reply returned.
 * - native_start_sync_datas polls <base>/action_sync_datas and passes each event on with id 0.
 * A request that fails answers {"status":-1,"msg":reason}.
 *
 * Classes are looked up on the Java thread that enters the library: a thread started here finds
 * only system classes by name. JSON is read and written with the app's org.json classes.
 */
#include <jni.h>

#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define SERVER_SETTING_ASSET "server_address"
#define STORAGE_FILE "storage.json"
#define SYNC_INTERVAL_MS 300
#define IO_TIMEOUT_SECONDS 10

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t g_storage_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass g_string_class, g_json_class, g_json_array_class, g_engine_class, g_interface_class;
static jmethodID m_string_from_bytes, m_string_get_bytes, m_object_to_string;
static jmethodID m_json_new, m_json_parse, m_json_put, m_json_put_bool, m_json_put_long, m_json_opt,
        m_json_opt_string, m_json_opt_long, m_json_opt_object, m_json_opt_array, m_json_has, m_json_remove;
static jmethodID m_array_length, m_array_opt_object;
static jmethodID m_get_platform_info, m_copy_file_assets, m_on_platform_initialized, m_notify_result;

static jobject g_repository;
static char *g_config;
static char *g_platform_info[3];
static char g_data_dir[1024];
static char g_base_url[512];
static long long g_next_task_id = 1;
static int g_generation;

/* ---- strings ---- */

static char *dup_string(const char *s) {
    size_t n = strlen(s);
    char *copy = malloc(n + 1);
    memcpy(copy, s, n + 1);
    return copy;
}

/* A Java string as malloc'd UTF-8, or NULL for null. */
static char *to_utf8(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, m_string_get_bytes, charset);
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = 0;
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, charset);
    return out;
}

static jstring to_jstring(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring out = (jstring) (*env)->NewObject(env, g_string_class, m_string_from_bytes, bytes, charset);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, charset);
    return out;
}

/* ---- JSON through org.json ---- */

static jobject json_parse(JNIEnv *env, const char *text) {
    if (text == NULL) return NULL;
    jstring s = to_jstring(env, text);
    jobject obj = (*env)->NewObject(env, g_json_class, m_json_parse, s);
    (*env)->DeleteLocalRef(env, s);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return obj;
}

static jobject json_new(JNIEnv *env) {
    return (*env)->NewObject(env, g_json_class, m_json_new);
}

static void json_put(JNIEnv *env, jobject obj, const char *key, jobject value) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject r = (*env)->CallObjectMethod(env, obj, m_json_put, k, value);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, k);
}

static void json_put_string(JNIEnv *env, jobject obj, const char *key, const char *value) {
    jstring v = value == NULL ? NULL : to_jstring(env, value);
    json_put(env, obj, key, v);
    if (v != NULL) (*env)->DeleteLocalRef(env, v);
}

static void json_put_long(JNIEnv *env, jobject obj, const char *key, jlong value) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject r = (*env)->CallObjectMethod(env, obj, m_json_put_long, k, value);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, k);
}

static void json_put_bool(JNIEnv *env, jobject obj, const char *key, jboolean value) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject r = (*env)->CallObjectMethod(env, obj, m_json_put_bool, k, value);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, k);
}

static jboolean json_has(JNIEnv *env, jobject obj, const char *key) {
    jstring k = (*env)->NewStringUTF(env, key);
    jboolean has = (*env)->CallBooleanMethod(env, obj, m_json_has, k);
    (*env)->DeleteLocalRef(env, k);
    return has;
}

/* The value of key through one of JSONObject's opt methods (opt, optJSONObject, optJSONArray). */
static jobject json_opt_method(JNIEnv *env, jobject obj, jmethodID method, const char *key) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject value = (*env)->CallObjectMethod(env, obj, method, k);
    (*env)->DeleteLocalRef(env, k);
    return value;
}

/* The value of key as malloc'd text ("" when absent). */
static char *json_get_string(JNIEnv *env, jobject obj, const char *key) {
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallObjectMethod(env, obj, m_json_opt_string, k);
    char *out = to_utf8(env, v);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, v);
    return out;
}

static jlong json_get_long(JNIEnv *env, jobject obj, const char *key) {
    jstring k = (*env)->NewStringUTF(env, key);
    jlong v = (*env)->CallLongMethod(env, obj, m_json_opt_long, k);
    (*env)->DeleteLocalRef(env, k);
    return v;
}

/* Any Java object as malloc'd text through its toString(). */
static char *object_text(JNIEnv *env, jobject obj) {
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, m_object_to_string);
    char *out = to_utf8(env, s);
    (*env)->DeleteLocalRef(env, s);
    return out;
}

static char *status_reply(JNIEnv *env, int status, const char *msg, jobject data) {
    jobject reply = json_new(env);
    json_put_long(env, reply, "status", status);
    if (msg != NULL) json_put_string(env, reply, "msg", msg);
    if (data != NULL) json_put(env, reply, "data", data);
    char *text = object_text(env, reply);
    (*env)->DeleteLocalRef(env, reply);
    return text;
}

/* ---- files ---- */

static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    size_t cap = 4096, len = 0, n;
    char *buf = malloc(cap);
    while ((n = fread(buf + len, 1, cap - len - 1, f)) > 0) {
        len += n;
        if (cap - len < 2) buf = realloc(buf, cap *= 2);
    }
    fclose(f);
    buf[len] = 0;
    return buf;
}

static int write_file(const char *path, const char *text) {
    char tmp[1100];
    snprintf(tmp, sizeof tmp, "%s.tmp", path);
    FILE *f = fopen(tmp, "wb");
    if (f == NULL) return -1;
    size_t n = strlen(text);
    int ok = fwrite(text, 1, n, f) == n;
    ok = (fclose(f) == 0) && ok;
    return ok && rename(tmp, path) == 0 ? 0 : -1;
}

/* ---- HTTP ---- */

/*
 * POSTs body to <base>/<action>. On success returns 0 and the malloc'd reply body in *reply; on
 * failure returns -1 and a malloc'd reason in *reply.
 */
static int http_post(const char *base, const char *action, const char *body, char **reply) {
    char host[256], port[16] = "80", path[1024], reason[512];
    const char *p = base;
    if (strncmp(p, "http://", 7) != 0) {
        snprintf(reason, sizeof reason, "unsupported server address '%s'", base);
        *reply = dup_string(reason);
        return -1;
    }
    p += 7;
    size_t hl = strcspn(p, ":/");
    if (hl == 0 || hl >= sizeof host) {
        *reply = dup_string("bad server address");
        return -1;
    }
    memcpy(host, p, hl);
    host[hl] = 0;
    p += hl;
    if (*p == ':') {
        size_t pl = strcspn(++p, "/");
        if (pl == 0 || pl >= sizeof port) {
            *reply = dup_string("bad server port");
            return -1;
        }
        memcpy(port, p, pl);
        port[pl] = 0;
        p += pl;
    }
    snprintf(path, sizeof path, "%s/%s", strcmp(p, "/") == 0 ? "" : p, action);

    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int rc = getaddrinfo(host, port, &hints, &res);
    if (rc != 0) {
        snprintf(reason, sizeof reason, "cannot resolve %s: %s", host, gai_strerror(rc));
        *reply = dup_string(reason);
        return -1;
    }
    int fd = -1;
    for (struct addrinfo *ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = {IO_TIMEOUT_SECONDS, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        snprintf(reason, sizeof reason, "cannot connect to %s: %s", base, strerror(errno));
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) {
        *reply = dup_string(reason);
        return -1;
    }

    size_t body_len = strlen(body);
    char head[1600];
    int head_len = snprintf(head, sizeof head,
                            "POST %s HTTP/1.0\r\nHost: %s:%s\r\nContent-Type: application/json; charset=utf-8\r\n"
                            "Content-Length: %zu\r\nConnection: close\r\n\r\n", path, host, port, body_len);
    int failed = send(fd, head, (size_t) head_len, MSG_NOSIGNAL) != head_len;
    for (size_t sent = 0; !failed && sent < body_len;) {
        ssize_t n = send(fd, body + sent, body_len - sent, MSG_NOSIGNAL);
        if (n <= 0) failed = 1;
        else sent += (size_t) n;
    }
    size_t cap = 8192, len = 0;
    char *buf = malloc(cap);
    while (!failed) {
        if (cap - len < 4096) buf = realloc(buf, cap *= 2);
        ssize_t n = recv(fd, buf + len, cap - len - 1, 0);
        if (n < 0) failed = 1;
        if (n <= 0) break;
        len += (size_t) n;
    }
    close(fd);
    buf[len] = 0;
    char *body_start = strstr(buf, "\r\n\r\n");
    int status = 0;
    if (failed || body_start == NULL || sscanf(buf, "HTTP/%*s %d", &status) != 1) {
        snprintf(reason, sizeof reason, "no answer from %s/%s", base, action);
        free(buf);
        *reply = dup_string(reason);
        return -1;
    }
    if (status != 200) {
        snprintf(reason, sizeof reason, "HTTP %d from %s/%s", status, base, action);
        free(buf);
        *reply = dup_string(reason);
        return -1;
    }
    *reply = dup_string(body_start + 4);
    free(buf);
    return 0;
}

/* The server's reply to action, or {"status":-1,"msg":reason}; malloc'd. */
static char *post_action(JNIEnv *env, const char *action, const char *json) {
    char base[512];
    pthread_mutex_lock(&g_lock);
    snprintf(base, sizeof base, "%s", g_base_url);
    pthread_mutex_unlock(&g_lock);
    char *reply = NULL;
    if (http_post(base, action, json == NULL || *json == 0 ? "{}" : json, &reply) == 0) {
        return reply;
    }
    char *error = status_reply(env, -1, reply, NULL);
    free(reply);
    return error;
}

/* ---- threads ---- */

static JNIEnv *attach(void) {
    JNIEnv *env = NULL;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    return env;
}

static void detach(void) {
    (*g_vm)->DetachCurrentThread(g_vm);
}

static void start_thread(void *(*run)(void *), void *arg) {
    pthread_t thread;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_create(&thread, &attr, run, arg);
    pthread_attr_destroy(&attr);
}

/*
 * Hands a reply to the repository. The repository's monitor is held, so a task's callback, which
 * its synchronized caller registers after the task id comes back, is in place first.
 */
static void notify_result(JNIEnv *env, jobject repository, const char *action, jlong id, const char *data) {
    jstring a = to_jstring(env, action);
    jstring d = to_jstring(env, data);
    (*env)->MonitorEnter(env, repository);
    (*env)->CallVoidMethod(env, repository, m_notify_result, a, id, d);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->MonitorExit(env, repository);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, d);
}

struct task {
    char *action;
    char *json;
    jlong id;
    jobject repository;
};

static void *run_task(void *arg) {
    struct task *t = arg;
    JNIEnv *env = attach();
    char *reply = post_action(env, t->action, t->json);
    notify_result(env, t->repository, t->action, t->id, reply);
    free(reply);
    (*env)->DeleteGlobalRef(env, t->repository);
    detach();
    free(t->action);
    free(t->json);
    free(t);
    return NULL;
}

static jlong start_task(JNIEnv *env, jobject repository, const char *action, const char *json) {
    struct task *t = malloc(sizeof *t);
    t->action = dup_string(action);
    t->json = dup_string(json == NULL ? "" : json);
    t->repository = (*env)->NewGlobalRef(env, repository);
    pthread_mutex_lock(&g_lock);
    t->id = g_next_task_id++;
    pthread_mutex_unlock(&g_lock);
    jlong id = t->id;
    start_thread(run_task, t);
    return id;
}

static void *run_initialized(void *arg) {
    JNIEnv *env = attach();
    (*env)->CallStaticVoidMethod(env, g_engine_class, m_on_platform_initialized);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    detach();
    return arg;
}

static int current_generation(void) {
    pthread_mutex_lock(&g_lock);
    int generation = g_generation;
    pthread_mutex_unlock(&g_lock);
    return generation;
}

struct sync_run {
    int generation;
    jobject repository;
};

static void *run_sync(void *arg) {
    struct sync_run *run = arg;
    JNIEnv *env = attach();
    jlong cursor = 0;
    while (run->generation == current_generation()) {
        jobject request = json_new(env);
        json_put_long(env, request, "cursor", cursor);
        char *body = object_text(env, request);
        (*env)->DeleteLocalRef(env, request);
        char *reply = post_action(env, "action_sync_datas", body);
        free(body);
        jobject root = json_parse(env, reply);
        free(reply);
        jobject data = root == NULL ? NULL : json_opt_method(env, root, m_json_opt_object, "data");
        jobject events = data == NULL ? NULL : json_opt_method(env, data, m_json_opt_array, "events");
        if (events != NULL && run->generation == current_generation()) {
            cursor = json_get_long(env, data, "cursor");
            jint count = (*env)->CallIntMethod(env, events, m_array_length);
            for (jint i = 0; i < count; i++) {
                jobject event = (*env)->CallObjectMethod(env, events, m_array_opt_object, i);
                if (event == NULL) continue;
                char *action = json_get_string(env, event, "action");
                jobject payload = json_opt_method(env, event, m_json_opt, "data");
                char *text = payload == NULL ? dup_string("null") : object_text(env, payload);
                notify_result(env, run->repository, action, 0, text);
                free(action);
                free(text);
                (*env)->DeleteLocalRef(env, payload);
                (*env)->DeleteLocalRef(env, event);
            }
        }
        (*env)->DeleteLocalRef(env, events);
        (*env)->DeleteLocalRef(env, data);
        (*env)->DeleteLocalRef(env, root);
        usleep(SYNC_INTERVAL_MS * 1000);
    }
    (*env)->DeleteGlobalRef(env, run->repository);
    detach();
    free(run);
    return NULL;
}

/* ---- the storage actions ---- */

static char *storage_action(JNIEnv *env, const char *action, const char *json) {
    char path[1100];
    pthread_mutex_lock(&g_lock);
    snprintf(path, sizeof path, "%s/%s", g_data_dir, STORAGE_FILE);
    pthread_mutex_unlock(&g_lock);

    int clear = strcmp(action, "action_clear_storage_info") == 0;
    jobject request = clear ? NULL : json_parse(env, json);
    char *key = request == NULL ? NULL : json_get_string(env, request, "key");
    if (!clear && (key == NULL || *key == 0)) {
        free(key);
        return status_reply(env, -1, "key required", NULL);
    }

    pthread_mutex_lock(&g_storage_lock);
    char *text = read_file(path);
    jobject store = clear ? NULL : json_parse(env, text);
    free(text);
    if (store == NULL) store = json_new(env);

    char *reply;
    int changed = 1;
    if (strcmp(action, "action_set_storage_info") == 0) {
        jobject value = json_opt_method(env, request, m_json_opt, "value");
        json_put(env, store, key, value);
        reply = status_reply(env, 0, NULL, NULL);
    } else if (strcmp(action, "action_get_storage_info") == 0) {
        changed = 0;
        if (json_has(env, store, key)) {
            jobject data = json_new(env);
            json_put_string(env, data, "key", key);
            json_put(env, data, "value", json_opt_method(env, store, m_json_opt, key));
            reply = status_reply(env, 0, NULL, data);
        } else {
            reply = status_reply(env, -1, "no value for key", NULL);
        }
    } else if (strcmp(action, "action_remove_storage_info") == 0) {
        jstring k = to_jstring(env, key);
        jobject removed = (*env)->CallObjectMethod(env, store, m_json_remove, k);
        (*env)->DeleteLocalRef(env, removed);
        (*env)->DeleteLocalRef(env, k);
        reply = status_reply(env, 0, NULL, NULL);
    } else {
        reply = status_reply(env, 0, NULL, NULL);
    }
    if (changed) {
        char *out = object_text(env, store);
        if (write_file(path, out) != 0) {
            free(reply);
            reply = status_reply(env, -1, "cannot write storage", NULL);
        }
        free(out);
    }
    pthread_mutex_unlock(&g_storage_lock);
    free(key);
    return reply;
}

/* ---- the version actions ---- */

static char *version_action(JNIEnv *env, const char *action) {
    pthread_mutex_lock(&g_lock);
    char *config_text = dup_string(g_config == NULL ? "{}" : g_config);
    pthread_mutex_unlock(&g_lock);
    jobject config = json_parse(env, config_text);
    if (config == NULL) config = json_new(env);

    if (strcmp(action, "action_get_current_version_data") == 0) {
        free(config_text);
        return status_reply(env, 0, NULL, config);
    }
    if (strcmp(action, "action_get_debug_data") == 0) {
        jobject data = json_new(env);
        pthread_mutex_lock(&g_lock);
        json_put_string(env, data, "server", g_base_url);
        json_put_string(env, data, "data_dir", g_data_dir);
        json_put_string(env, data, "app_info", g_platform_info[0] ? g_platform_info[0] : "");
        json_put_string(env, data, "device_info", g_platform_info[1] ? g_platform_info[1] : "");
        json_put_string(env, data, "config_info", g_platform_info[2] ? g_platform_info[2] : "");
        pthread_mutex_unlock(&g_lock);
        json_put(env, data, "config", config);
        free(config_text);
        return status_reply(env, 0, NULL, data);
    }
    char *reply = post_action(env, "action_get_new_version_data", config_text);
    free(config_text);
    if (strcmp(action, "action_get_new_version_data") == 0) {
        return reply;
    }
    jobject root = json_parse(env, reply);
    jobject newest = root == NULL ? NULL : json_opt_method(env, root, m_json_opt_object, "data");
    if (newest == NULL) {
        return reply;
    }
    free(reply);
    jobject data = json_new(env);
    json_put(env, data, "current", config);
    json_put(env, data, "newest", newest);
    char *current_build = json_get_string(env, config, "build_version");
    char *newest_build = json_get_string(env, newest, "build_version");
    json_put_bool(env, data, "has_new_version", atol(newest_build) > atol(current_build));
    free(current_build);
    free(newest_build);
    return status_reply(env, 0, NULL, data);
}

/* ---- JNI ---- */

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

static void load_classes(JNIEnv *env) {
    g_string_class = global_class(env, "java/lang/String");
    g_json_class = global_class(env, "org/json/JSONObject");
    g_json_array_class = global_class(env, "org/json/JSONArray");
    g_engine_class = global_class(env, "com/meltavex/platform/PlatformEngine");
    g_interface_class = global_class(env, "com/meltavex/base/A_PlatformInterface");
    jclass object_class = (*env)->FindClass(env, "java/lang/Object");
    jclass repository_class = (*env)->FindClass(env, "com/meltavex/base/AppDataRepositoryBase");

    m_string_from_bytes = (*env)->GetMethodID(env, g_string_class, "<init>", "([BLjava/lang/String;)V");
    m_string_get_bytes = (*env)->GetMethodID(env, g_string_class, "getBytes", "(Ljava/lang/String;)[B");
    m_object_to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
    m_json_new = (*env)->GetMethodID(env, g_json_class, "<init>", "()V");
    m_json_parse = (*env)->GetMethodID(env, g_json_class, "<init>", "(Ljava/lang/String;)V");
    m_json_put = (*env)->GetMethodID(env, g_json_class, "put",
                                     "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;");
    m_json_put_bool = (*env)->GetMethodID(env, g_json_class, "put", "(Ljava/lang/String;Z)Lorg/json/JSONObject;");
    m_json_put_long = (*env)->GetMethodID(env, g_json_class, "put", "(Ljava/lang/String;J)Lorg/json/JSONObject;");
    m_json_opt = (*env)->GetMethodID(env, g_json_class, "opt", "(Ljava/lang/String;)Ljava/lang/Object;");
    m_json_opt_string = (*env)->GetMethodID(env, g_json_class, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    m_json_opt_long = (*env)->GetMethodID(env, g_json_class, "optLong", "(Ljava/lang/String;)J");
    m_json_opt_object = (*env)->GetMethodID(env, g_json_class, "optJSONObject",
                                            "(Ljava/lang/String;)Lorg/json/JSONObject;");
    m_json_opt_array = (*env)->GetMethodID(env, g_json_class, "optJSONArray",
                                           "(Ljava/lang/String;)Lorg/json/JSONArray;");
    m_json_has = (*env)->GetMethodID(env, g_json_class, "has", "(Ljava/lang/String;)Z");
    m_json_remove = (*env)->GetMethodID(env, g_json_class, "remove", "(Ljava/lang/String;)Ljava/lang/Object;");
    m_array_length = (*env)->GetMethodID(env, g_json_array_class, "length", "()I");
    m_array_opt_object = (*env)->GetMethodID(env, g_json_array_class, "optJSONObject", "(I)Lorg/json/JSONObject;");
    m_get_platform_info = (*env)->GetStaticMethodID(env, g_interface_class, "getPlatformInfo", "(I)Ljava/lang/String;");
    m_copy_file_assets = (*env)->GetStaticMethodID(env, g_interface_class, "copyFileAssets",
                                                   "(Ljava/lang/String;Ljava/lang/String;)Z");
    m_on_platform_initialized = (*env)->GetStaticMethodID(env, g_engine_class, "on_platform_initialized", "()V");
    m_notify_result = (*env)->GetMethodID(env, repository_class, "notify_async_cmd_result",
                                          "(Ljava/lang/String;JLjava/lang/String;)V");
    (*env)->DeleteLocalRef(env, object_class);
    (*env)->DeleteLocalRef(env, repository_class);
}

/*
 * getPlatformInfo(0) gives the number of fields, then each key followed by its value, each one
 * ended by a line break.
 */
static void read_data_dir(const char *info, char *out, size_t size) {
    out[0] = 0;
    const char *start = info == NULL ? NULL : strstr(info, "\ndatadir\n");
    if (start == NULL) return;
    start += strlen("\ndatadir\n");
    const char *end = strchr(start, '\n');
    size_t n = end == NULL ? strlen(start) : (size_t) (end - start);
    if (n >= size) n = size - 1;
    memcpy(out, start, n);
    out[n] = 0;
}

JNIEXPORT void JNICALL
Java_com_meltavex_platform_PlatformEngine_native_1start_1run(JNIEnv *env, jobject thiz, jobject app) {
    static int loaded;
    if (!loaded) {
        load_classes(env);
        loaded = 1;
    }
    char *info[3];
    for (int i = 0; i < 3; i++) {
        jstring s = (jstring) (*env)->CallStaticObjectMethod(env, g_interface_class, m_get_platform_info, i);
        info[i] = to_utf8(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    char data_dir[1024], setting[1100];
    read_data_dir(info[0], data_dir, sizeof data_dir);
    snprintf(setting, sizeof setting, "%s/%s", data_dir, SERVER_SETTING_ASSET);
    jstring asset = (*env)->NewStringUTF(env, SERVER_SETTING_ASSET);
    jstring dest = to_jstring(env, setting);
    (*env)->CallStaticBooleanMethod(env, g_interface_class, m_copy_file_assets, asset, dest);
    (*env)->DeleteLocalRef(env, asset);
    (*env)->DeleteLocalRef(env, dest);
    char *address = read_file(setting);

    pthread_mutex_lock(&g_lock);
    g_generation++;
    for (int i = 0; i < 3; i++) {
        free(g_platform_info[i]);
        g_platform_info[i] = info[i];
    }
    snprintf(g_data_dir, sizeof g_data_dir, "%s", data_dir);
    g_base_url[0] = 0;
    if (address != NULL) {
        size_t n = strcspn(address, "\r\n \t");
        if (n >= sizeof g_base_url) n = sizeof g_base_url - 1;
        memcpy(g_base_url, address, n);
        g_base_url[n] = 0;
    }
    pthread_mutex_unlock(&g_lock);
    free(address);
}

JNIEXPORT void JNICALL
Java_com_meltavex_platform_AppDataRepository_native_1init(JNIEnv *env, jobject thiz, jstring config) {
    char *text = to_utf8(env, config);
    pthread_mutex_lock(&g_lock);
    free(g_config);
    g_config = text;
    if (g_repository != NULL) (*env)->DeleteGlobalRef(env, g_repository);
    g_repository = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&g_lock);
    start_thread(run_initialized, NULL);
}

JNIEXPORT void JNICALL
Java_com_meltavex_platform_AppDataRepository_native_1start_1sync_1datas(JNIEnv *env, jobject thiz, jstring ip) {
    struct sync_run *run = malloc(sizeof *run);
    run->generation = current_generation();
    run->repository = (*env)->NewGlobalRef(env, thiz);
    start_thread(run_sync, run);
}

JNIEXPORT jlong JNICALL
Java_com_meltavex_platform_AppDataRepository_native_1async_1do_1action(JNIEnv *env, jobject thiz,
                                                                        jstring action, jstring json) {
    char *a = to_utf8(env, action);
    char *j = to_utf8(env, json);
    jlong id = start_task(env, thiz, a == NULL ? "" : a, j);
    free(a);
    free(j);
    return id;
}

JNIEXPORT jstring JNICALL
Java_com_meltavex_platform_AppDataRepository_native_1sync_1get_1data(JNIEnv *env, jobject thiz,
                                                                      jstring action, jstring json) {
    char *a = to_utf8(env, action);
    char *j = to_utf8(env, json);
    char *reply;
    if (a == NULL) {
        reply = status_reply(env, -1, "action required", NULL);
    } else if (strcmp(a, "action_set_storage_info") == 0 || strcmp(a, "action_get_storage_info") == 0
               || strcmp(a, "action_remove_storage_info") == 0 || strcmp(a, "action_clear_storage_info") == 0) {
        reply = storage_action(env, a, j);
    } else if (strcmp(a, "action_get_version_related_info") == 0 || strcmp(a, "action_get_current_version_data") == 0
               || strcmp(a, "action_get_new_version_data") == 0 || strcmp(a, "action_get_debug_data") == 0) {
        reply = version_action(env, a);
    } else {
        reply = post_action(env, a, j);
    }
    jstring out = to_jstring(env, reply);
    free(reply);
    free(a);
    free(j);
    return out;
}

JNIEXPORT jlong JNICALL
Java_com_meltavex_base_AppDataRepositoryBase_async_1third_1login_1bind(JNIEnv *env, jobject thiz, jstring platform,
                                                                     jstring token, jstring unionid) {
    jobject request = json_new(env);
    json_put(env, request, "platform", platform);
    json_put(env, request, "token", token);
    json_put(env, request, "unionid", unionid);
    char *body = object_text(env, request);
    (*env)->DeleteLocalRef(env, request);
    jlong id = start_task(env, thiz, "action_third_login_bind", body);
    free(body);
    return id;
}
