/* Stands in for the game's native engine, libalienattack: it draws nothing. It keeps what the
 * Java side hands it, writes each call but step and GetSoundArray to stderr and, once a write
 * path is set, to engine.log there, and fires the farmer's gun when the right stick leaves the
 * centre. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <sys/stat.h>

static char writePath[4096];
static char readPath[4096];
static long frames;
static float sticks[4];
static jint sounds[32];

static void note(const char *format, ...)
{
	char line[4200];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "engine: %s\n", line);
	if (writePath[0]) {
		char logPath[4200];
		snprintf(logPath, sizeof logPath, "%sengine.log", writePath);
		FILE *log = fopen(logPath, "a");
		if (log) {
			fprintf(log, "engine: %s\n", line);
			fclose(log);
		}
	}
}

static jboolean keepPath(JNIEnv *env, jstring path, char *kept, const char *call)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	struct stat st;
	snprintf(kept, 4096, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	note("%s %s", call, kept);
	return stat(kept, &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_init(JNIEnv *env, jclass cls, jint width, jint height)
{
	note("init %d %d", width, height);
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_step(JNIEnv *env, jclass cls)
{
	frames++;
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_gameStart(JNIEnv *env, jclass cls)
{
	note("gameStart");
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_gameEnd(JNIEnv *env, jclass cls)
{
	note("gameEnd after %ld frames", frames);
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_deviceCreated(JNIEnv *env, jclass cls)
{
	note("deviceCreated");
}

JNIEXPORT void JNICALL Java_lorlelio_alienattack_GL2JNILib_setJoysticks(JNIEnv *env, jclass cls,
		jfloat leftX, jfloat leftY, jfloat rightX, jfloat rightY)
{
	note("setJoysticks %.2f %.2f %.2f %.2f", leftX, leftY, rightX, rightY);
	/* The farmer (sound 0, SoundManager.FARMER_SHOOT_MUSIC) fires as the right stick leaves the centre. */
	if (sticks[2] == 0 && sticks[3] == 0 && (rightX != 0 || rightY != 0))
		__atomic_store_n(&sounds[0], 1, __ATOMIC_SEQ_CST);
	sticks[0] = leftX;
	sticks[1] = leftY;
	sticks[2] = rightX;
	sticks[3] = rightY;
}

/* Hands over the 32 sound flags and clears them, so each sound plays once. */
JNIEXPORT jintArray JNICALL Java_lorlelio_alienattack_GL2JNILib_GetSoundArray(JNIEnv *env, jclass cls)
{
	jint flags[32];
	for (int sound = 0; sound < 32; sound++)
		flags[sound] = __atomic_exchange_n(&sounds[sound], 0, __ATOMIC_SEQ_CST);
	jintArray array = (*env)->NewIntArray(env, 32);
	(*env)->SetIntArrayRegion(env, array, 0, 32, flags);
	return array;
}

JNIEXPORT jboolean JNICALL Java_lorlelio_alienattack_GL2JNILib_SetWritePath(JNIEnv *env, jclass cls, jstring path)
{
	return keepPath(env, path, writePath, "SetWritePath");
}

JNIEXPORT jboolean JNICALL Java_lorlelio_alienattack_GL2JNILib_SetReadPath(JNIEnv *env, jclass cls, jstring path)
{
	return keepPath(env, path, readPath, "SetReadPath");
}
