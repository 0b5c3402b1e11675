/*
 * Stand-in for the native tracking library libidnow_tracking, which is not available. The SDK
 * loads it with System.loadLibrary("idnow_tracking"); the Java stand-in
 * stubs/java/de/valvidex/core/processing/IDnowTracker.java does the tracking, so this library only
 * has to load. Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *   -o libidnow_tracking.so idnow_tracking.c
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
