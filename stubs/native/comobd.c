/*
 * Stand-in for the vendor's native library libcomobd-3G-SDK-1.0.0.so, which hides the controller's
 * command table and the serial port's path. It is not that table: each command id answers a neutral
 * token of its own, "ID<id>" (e.g. ID3013), the port is the path in the system property obd.port
 * (empty when unset), and ObdDataManager's lookup answers the kind of data a command carries.
 */
#include <jni.h>
#include <stdio.h>

static jstring commandToken(JNIEnv *env, jint id) {
    char token[24];
    snprintf(token, sizeof token, "ID%d", (int) id);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT jstring JNICALL Java_com_ixsalor_zyobd_api_OBDAPI_getCommandByIdJNI(JNIEnv *env, jclass cls, jint id) {
    return commandToken(env, id);
}

JNIEXPORT jstring JNICALL Java_com_ixsalor_zyobd_io_InitThread_getCommandByIdJNI(JNIEnv *env, jclass cls, jint id) {
    return commandToken(env, id);
}

JNIEXPORT jstring JNICALL Java_com_ixsalor_zyobd_io_WriteThread_getCommandByIdJNI(JNIEnv *env, jclass cls, jint id) {
    return commandToken(env, id);
}

JNIEXPORT jstring JNICALL Java_com_ixsalor_zyobd_timer_UpgradeThread_getUpgradeJNI(JNIEnv *env, jclass cls, jint id) {
    return commandToken(env, id);
}

/* the port's path: System.getProperty("obd.port", "") */
JNIEXPORT jstring JNICALL Java_com_ixsalor_zyobd_device_ObdDevice_getSerialPort(JNIEnv *env, jclass cls, jint id) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "obd.port"), (*env)->NewStringUTF(env, ""));
}

/* String.hashCode of an ASCII name */
static jint hashOf(const char *name) {
    unsigned int h = 0;
    while (*name)
        h = 31 * h + (unsigned char) *name++;
    return (jint) h;
}

/* 1: the data is name:value pairs; 2: a list of trouble codes; 0: plain text */
JNIEXPORT jint JNICALL Java_com_ixsalor_zyobd_manage_ObdDataManager_getCommandByIdJNI(JNIEnv *env, jclass cls, jint key) {
    if (key == hashOf("BD") || key == hashOf("ATDR") || key == hashOf("ATBDAT"))
        return 1;
    if (key == hashOf("ATDTC"))
        return 2;
    return 0;
}
