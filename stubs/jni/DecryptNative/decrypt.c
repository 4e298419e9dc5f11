/*
 * Stand-in for libDecryptNative, the maker's media decryption behind
 * com.solnovik.engine.decrypt.Decrypt. The maker's encryption is hidden and this library decodes
 * nothing: open(head) returns 0 for every head, so no file is treated as encrypted and Decrypt
 * copies the data through unchanged. With a 0 handle Java calls none of close, decode and
 * decode_ext (isEncrypted's close is reached only from EncryptUtils, which nothing calls), so only
 * open is here.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_solnovik_engine_decrypt_Decrypt_open(JNIEnv *env, jclass cls, jbyteArray head) {
    return 0;
}
