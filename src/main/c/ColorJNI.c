/*
 * libColorJNI: the native colour code of ui/E13_Edit_color.
 *
 * ChangeColorDataJNI(id) gives the 4x5 colour matrix (android.graphics.ColorMatrix order: rows
 * R, G, B, A, each [r g b a offset]) that tints a hair pixel toward the colour id 0xRRGGBB: the
 * pixel's luminance (0.299/0.587/0.114) keeps its shading, the colour gives the hue, so
 * out_c = lum * target_c / 128 (a mid-grey pixel ends near the colour); alpha is kept.
 * AllColoringJNI(org, dst, matrix) applies such a matrix to every ARGB pixel of org into dst,
 * offsets in 0..255 units and results clamped to 0..255 as ColorMatrix does, and returns dst.
 */
#include <jni.h>

#define FN(name) Java_jp_co_calrolio_esalon_world_ui_E13_1Edit_1color_##name

static int clamp(float v)
{
	return v <= 0.0f ? 0 : v >= 255.0f ? 255 : (int)(v + 0.5f);
}

JNIEXPORT jfloatArray JNICALL FN(ChangeColorDataJNI)(JNIEnv *env, jobject self, jint id)
{
	float m[20] = {0};
	float t[3] = {(id >> 16) & 0xFF, (id >> 8) & 0xFF, id & 0xFF};
	int c;
	jfloatArray result = (*env)->NewFloatArray(env, 20);

	if (result == NULL)
		return NULL;
	for (c = 0; c < 3; c++) {
		float k = t[c] / 128.0f;
		m[c * 5 + 0] = 0.299f * k;
		m[c * 5 + 1] = 0.587f * k;
		m[c * 5 + 2] = 0.114f * k;
	}
	m[18] = 1.0f;
	(*env)->SetFloatArrayRegion(env, result, 0, 20, m);
	return result;
}

JNIEXPORT jintArray JNICALL FN(AllColoringJNI)(JNIEnv *env, jobject self,
	jintArray org, jintArray dst, jfloatArray matrix)
{
	jsize n, i;
	jint *src, *out;
	float m[20];

	if (org == NULL || dst == NULL || matrix == NULL || (*env)->GetArrayLength(env, matrix) < 20)
		return dst;
	n = (*env)->GetArrayLength(env, org);
	if ((*env)->GetArrayLength(env, dst) < n)
		n = (*env)->GetArrayLength(env, dst);
	(*env)->GetFloatArrayRegion(env, matrix, 0, 20, m);
	src = (*env)->GetPrimitiveArrayCritical(env, org, NULL);
	out = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
	if (src != NULL && out != NULL) {
		for (i = 0; i < n; i++) {
			unsigned int p = (unsigned int)src[i];
			float a = p >> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
			int ch[4], c;
			for (c = 0; c < 4; c++) {
				const float *row = m + c * 5;
				ch[c] = clamp(row[0] * r + row[1] * g + row[2] * b + row[3] * a + row[4]);
			}
			out[i] = (jint)((unsigned int)ch[3] << 24 | ch[0] << 16 | ch[1] << 8 | ch[2]);
		}
	}
	if (out != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, dst, out, 0);
	if (src != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, org, src, JNI_ABORT);
	return dst;
}
