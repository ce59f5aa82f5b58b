/*
 * Stand-in for the app's three native libraries (libhscope, libhscope-a, libbaselib), which can't be had.
 * One file, built three times by the pom. It draws nothing and decides nothing: every licence, purchase and
 * feature question answers "refused / unpaid" (rb false, c4 0, o(..) an empty String[], rs null).
 * The buffers jnia.o(2001, id) hands out are plain zeroed direct buffers, so recordings can be read and written.
 */
#include <jni.h>
#include <stdlib.h>

#define MAX_IDS 64
#define SAMPLES (1 << 20)
static void *store[MAX_IDS];
static jint current_length = -1;

/* ---- MainActivity (libhscope) ---- */
#define MA(name) Java_com_mideto_hscope_MainActivity_##name
JNIEXPORT jboolean JNICALL MA(bp)(JNIEnv *e, jobject t, jobject b, jint c, jfloat s, jfloat p, jfloat v) { return JNI_FALSE; }
JNIEXPORT jint JNICALL MA(c0)(JNIEnv *e, jobject t, jint c) { return 0; }
JNIEXPORT jint JNICALL MA(c1)(JNIEnv *e, jobject t, jint c) { return 0; }
JNIEXPORT jint JNICALL MA(c2)(JNIEnv *e, jobject t, jint c) { return 0; }
JNIEXPORT jint JNICALL MA(c3)(JNIEnv *e, jobject t, jint c) { return 0; }
JNIEXPORT jint JNICALL MA(c10)(JNIEnv *e, jobject t) { return 0; }
JNIEXPORT jint JNICALL MA(c100)(JNIEnv *e, jobject t, jobjectArray a) { return 0; }
JNIEXPORT jint JNICALL MA(c11)(JNIEnv *e, jobject t, jbyteArray d, jint n) { return 0; }
JNIEXPORT jint JNICALL MA(c12)(JNIEnv *e, jobject t, jint c, jint d, jobject s, jint sc, jint n, jint f) { return 0; }
/* The device hub's own commands (timebase, trigger, run/stop, channel, probe and offset steps: the codes
 * ScopeController5.setSize takes and returns on) go back through the activity's showStatus, which hands them
 * to the hub; any other event is only taken in. */
static int hub_command(jint c) {
    return (c >= 1809 && c <= 1815) || (c >= 1822 && c <= 1824) || (c >= 1829 && c <= 1832) || c == 1850 || c == 1851;
}
/* 1561 is the readiness wait before USB polling starts, not a licence: it is ready at once. */
JNIEXPORT jlong JNICALL MA(c4)(JNIEnv *e, jobject t, jint c) {
    if (hub_command(c)) (*e)->CallVoidMethod(e, t, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, t), "showStatus", "(I)V"), c);
    return c == 1561 ? 1 : 0;
}
JNIEXPORT jint JNICALL MA(k)(JNIEnv *e, jobject t, jint key) { return 0; }
JNIEXPORT jobjectArray JNICALL MA(o)(JNIEnv *e, jobject t, jint c, jlong v, jboolean f, jobjectArray a) {
    return (*e)->NewObjectArray(e, 0, (*e)->FindClass(e, "java/lang/String"), NULL);
}
JNIEXPORT jint JNICALL MA(pd)(JNIEnv *e, jobject t, jint n, jdoubleArray r1, jdoubleArray r2, jint c, jint s) { return 0; }
JNIEXPORT jboolean JNICALL MA(rb)(JNIEnv *e, jobject t, jint c, jlong v, jboolean f) { return JNI_FALSE; }
JNIEXPORT jfloatArray JNICALL MA(rfa)(JNIEnv *e, jobject t, jint c, jint type, jint size) {
    return (*e)->NewFloatArray(e, size > 0 ? size : 0);
}
JNIEXPORT jint JNICALL MA(rr)(JNIEnv *e, jobject t, jdouble s, jshortArray a, jshortArray b, jint n, jint off) { return 0; }
JNIEXPORT jstring JNICALL MA(rs)(JNIEnv *e, jobject t, jint n, jint s, jboolean f) { return NULL; }

/* ---- jnia (libhscope-a) ---- */
#define JA(name) Java_com_mideto_hscope_jnia_##name
JNIEXPORT jobject JNICALL JA(o)(JNIEnv *e, jobject t, jint id, jint id2, jobject obj) {
    if (id != 2001 || id2 < 0 || id2 >= MAX_IDS) return NULL;
    jlong width = id2 == 20 ? 1 : 4;
    if (!store[id2]) store[id2] = calloc(SAMPLES, width);
    jlong n = current_length > 0 && current_length < SAMPLES ? current_length : SAMPLES; /* 0 is no length: the digital copy (a_cd 23), which copies nothing here, reports it each frame */
    return (*e)->NewDirectByteBuffer(e, store[id2], n * width);
}
JNIEXPORT jint JNICALL JA(a_1dr)(JNIEnv *e, jobject t, jint start, jint count, jobject v, jobject s, jobject c, jobject h) { return start + count; }
JNIEXPORT jfloatArray JNICALL JA(a_1rfa)(JNIEnv *e, jobject t, jint id, jint id2, jint id3, jint id4) {
    return (*e)->NewFloatArray(e, id == 2006 && id3 > 16 ? id3 : 16);
}
JNIEXPORT void JNICALL JA(a_1d)(JNIEnv *e, jobject t, jobject canvas, jobject p1, jobject p2) {}
/* The automotive record length (jnia.getRecordLength): the capacity of the sample buffers o(2001, id) hands out. */
JNIEXPORT jint JNICALL JA(a_1gl)(JNIEnv *e, jobject t, jint id) { return SAMPLES; }
JNIEXPORT jint JNICALL JA(c)(JNIEnv *e, jobject t, jint cmd, jint id, jobject m, jint a, jint b, jint c) {
    if (cmd == 1592) current_length = id;
    return 0;
}
JNIEXPORT void JNICALL JA(a_1cc)(JNIEnv *e, jobject t, jint i, jint i2, jobject p) {}
JNIEXPORT void JNICALL JA(a_1swa)(JNIEnv *e, jobject t, jfloat l, jfloat tp, jfloat r, jfloat b) {}
JNIEXPORT void JNICALL JA(a_1pfa)(JNIEnv *e, jobject t, jint id, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL JA(a_1ssa)(JNIEnv *e, jobject t, jfloat x, jfloat y, jfloat w, jfloat h) {}
JNIEXPORT void JNICALL JA(a_1ssr)(JNIEnv *e, jobject t, jdouble n, jint id) {}
JNIEXPORT jdouble JNICALL JA(a_1cd)(JNIEnv *e, jobject t, jint kind, jint index, jint p3, jint variant, jdouble x, jdouble y, jobject d) { return 0.0; }
JNIEXPORT void JNICALL JA(e)(JNIEnv *e, jclass c, jint id) {}
