/*
 * Stand-in for the HyperLPR plate recognizer native library (libhyperlpr.so) and its models.
 * A real recognizer would outgrow all its callers: this one hands out a handle for the seven
 * model files and reads no plate, so recognition always answers an empty string.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int models;
} recognizer;

JNIEXPORT jlong JNICALL Java_com_yc_parkcharge2_hyperlpr_DeepCarUtil_InitPlateRecognizer(JNIEnv *env, jclass cls,
        jstring cascade, jstring finemappingProto, jstring finemappingModel, jstring segmentationProto,
        jstring segmentationModel, jstring charProto, jstring charModel)
{
    recognizer *r = malloc(sizeof(recognizer));
    r->models = 7;
    return (jlong) (intptr_t) r;
}

JNIEXPORT jstring JNICALL Java_com_yc_parkcharge2_hyperlpr_DeepCarUtil_SimpleRecognization(JNIEnv *env, jclass cls,
        jlong inputMat, jlong handle)
{
    return (*env)->NewStringUTF(env, "");
}
