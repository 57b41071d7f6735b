/*
 * Stand-in for the native library "elnerex2.0" (libelnerex2.0.so) that
 * net.elnerex.v2.player.LiveKeyUtils loads. The real library and its key rule are not
 * known; this one returns a key computed from the timestamp it is given (FNV-1a of its
 * text, in hex), so that keyed live URLs get a "k" parameter here.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_net_elnerex_v2_player_LiveKeyUtils_getPlayLiveKey(JNIEnv *env, jclass cls, jstring timestamp)
{
	const char *text = (*env)->GetStringUTFChars(env, timestamp, NULL);
	unsigned long long hash = 1469598103934665603ULL;
	char key[17];
	const char *p;
	for (p = text; *p; p++) {
		hash = (hash ^ (unsigned char) *p) * 1099511628211ULL;
	}
	(*env)->ReleaseStringUTFChars(env, timestamp, text);
	snprintf(key, sizeof key, "%016llx", hash);
	return (*env)->NewStringUTF(env, key);
}
