/*
 * Stand-in for the Qt program's native library, which can't be had here: implements
 * NativeFunction.onTestNative1, reads the PushData fields through JNI and logs them through
 * android.util.Log. Built into target/ by the Maven build; load it with System.load.
 */
#include <jni.h>
#include <stdio.h>

static const char *string_field(JNIEnv *env, jobject obj, jclass cls, const char *name, jstring *str)
{
    *str = (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    return *str ? (*env)->GetStringUTFChars(env, *str, NULL) : "null";
}

JNIEXPORT void JNICALL
Java_com_sylelin_titaniummobile_NativeFunction_onTestNative1(JNIEnv *env, jclass clazz, jobject pushData)
{
    jclass cls = (*env)->GetObjectClass(env, pushData);
    jint channel = (*env)->GetIntField(env, pushData, (*env)->GetFieldID(env, cls, "mChannel", "I"));
    jint record = (*env)->GetIntField(env, pushData, (*env)->GetFieldID(env, cls, "mEvtRecord", "I"));
    jstring mac, type, time;
    const char *macChars = string_field(env, pushData, cls, "mMacAddr", &mac);
    const char *typeChars = string_field(env, pushData, cls, "mEvtType", &type);
    const char *timeChars = string_field(env, pushData, cls, "mEvtTime", &time);

    char message[512];
    snprintf(message, sizeof message, "onTestNative1 channel=%d record=%d mac=%s type=%s time=%s",
             channel, record, macChars, typeChars, timeChars);
    if (mac) (*env)->ReleaseStringUTFChars(env, mac, macChars);
    if (type) (*env)->ReleaseStringUTFChars(env, type, typeChars);
    if (time) (*env)->ReleaseStringUTFChars(env, time, timeChars);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, v, (*env)->NewStringUTF(env, "NativeFunction"),
                                (*env)->NewStringUTF(env, message));
}
