/*
 * libAES: the native side of com.dalvezo.sdk.utils.AESAlgorithm.
 * AES-128, ECB, PKCS#7 padding, done by libcrypto. Encrypt uses this library's own key; Decrypt
 * takes its key base64-encoded and returns a negative number where it can't decrypt.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

static const unsigned char LIB_KEY[16] = {
    0x3a, 0x91, 0x5c, 0x07, 0xe2, 0x48, 0xb6, 0x1d, 0x70, 0xcf, 0x24, 0x8e, 0x53, 0xaa, 0x19, 0x6b
};

static int aes(int enc, const unsigned char *key, const unsigned char *in, int len, unsigned char *out) {
    int n = 0, fin = 0, ok;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    ok = ctx && EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, key, NULL, enc)
        && EVP_CipherUpdate(ctx, out, &n, in, len) && EVP_CipherFinal_ex(ctx, out + n, &fin);
    EVP_CIPHER_CTX_free(ctx);
    return ok ? n + fin : -1;
}

static int run(JNIEnv *env, int enc, const unsigned char *key, jbyteArray in, jbyteArray out, jint len) {
    if (len < 0 || len > (*env)->GetArrayLength(env, in)
            || (*env)->GetArrayLength(env, out) < len + (enc ? 16 : 0)) {
        return -1;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    int n = aes(enc, key, (unsigned char *) src, len, (unsigned char *) dst);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, n < 0 ? JNI_ABORT : 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sdk_utils_AESAlgorithm_Encrypt(JNIEnv *env, jclass cls,
        jbyteArray in, jbyteArray out, jint len) {
    return run(env, 1, LIB_KEY, in, out, len);
}

JNIEXPORT jint JNICALL Java_com_dalvezo_sdk_utils_AESAlgorithm_Decrypt(JNIEnv *env, jclass cls,
        jbyteArray in, jbyteArray out, jbyteArray keyBase64, jint len) {
    unsigned char b64[64], key[48];
    jsize n = (*env)->GetArrayLength(env, keyBase64);
    if (n != 24) {
        return -1; /* the base64 of a 16-byte key */
    }
    (*env)->GetByteArrayRegion(env, keyBase64, 0, n, (jbyte *) b64);
    if (EVP_DecodeBlock(key, b64, n) != 18) {
        return -1; /* 16 bytes and the two that "==" stands for */
    }
    return run(env, 0, key, in, out, len);
}
