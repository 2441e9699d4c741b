/*
 * Stand-in for libcocos2dcpp, the Cocos2d-x engine with the game's native scenes, which is not
 * rebuilt here. It takes what GameActivity.nativeSetConfig hands over and writes it as one line
 * to android.util.Log under the tag "cocos2dcpp", so that what the game got can be read.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_rentafen_huajun_shenqi_GameActivity_nativeSetConfig(
        JNIEnv *env, jclass activityClass, jobject context, jint starFlow, jint flowerFlicker,
        jint backgroundMusic, jstring photoPath, jstring wantToSay, jstring signName) {
    const char *path = (*env)->GetStringUTFChars(env, photoPath, NULL);
    const char *say = (*env)->GetStringUTFChars(env, wantToSay, NULL);
    const char *name = (*env)->GetStringUTFChars(env, signName, NULL);
    char line[4096];
    snprintf(line, sizeof line,
             "starFlow=%d flowerFlicker=%d backgroundMusic=%d photoPath=%s wantToSay=%s signName=%s",
             starFlow, flowerFlicker, backgroundMusic, path, say, name);
    (*env)->ReleaseStringUTFChars(env, photoPath, path);
    (*env)->ReleaseStringUTFChars(env, wantToSay, say);
    (*env)->ReleaseStringUTFChars(env, signName, name);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, line));
}
