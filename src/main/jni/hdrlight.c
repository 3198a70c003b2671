/*
 * Native half of LightHelper: the plasma texture and the curves and adjustments of a light
 * preset. The pixels are reached through the Bitmap's own getPixels and setPixels.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static jint *getPixels(JNIEnv *env, jobject bitmap, jint *width, jint *height, jintArray *array)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	*width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	*height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	*array = (*env)->NewIntArray(env, *width * *height);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), *array, 0,
			*width, 0, 0, *width, *height);
	return (*env)->GetIntArrayElements(env, *array, NULL);
}

// writes the pixels back and releases them
static void setPixels(JNIEnv *env, jobject bitmap, jint width, jint height, jintArray array, jint *pixels)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	(*env)->ReleaseIntArrayElements(env, array, pixels, 0);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), array, 0,
			width, 0, 0, width, height);
}

static unsigned int hash(unsigned int a, unsigned int b, unsigned int c, unsigned int d)
{
	unsigned int h = a * 0x8da6b343u ^ b * 0xd8163841u ^ c * 0xcb1ab31fu ^ d * 0x165667b1u;
	h ^= h >> 15;
	h *= 0x2c1b3c6du;
	h ^= h >> 12;
	h *= 0x297a2d39u;
	return h ^ (h >> 15);
}

// a pseudo-random offset in [-dithering, dithering], the same for the same pixel
static int dither(int x, int y, int dithering)
{
	if (dithering <= 0)
		return 0;
	return (int) (hash(x, y, 0x9e3779b9u, 1) % (unsigned int) (2 * dithering + 1)) - dithering;
}

static float lattice(int seedx, int seedy, int cx, int cy)
{
	return hash(seedx, seedy, cx, cy) / 4294967295.0f;
}

// lattice values smoothly interpolated across the cell that holds (u, v)
static float noise(int seedx, int seedy, float u, float v)
{
	float fu = floorf(u), fv = floorf(v);
	int cx = (int) fu, cy = (int) fv;
	float tx = u - fu, ty = v - fv;
	tx = tx * tx * (3 - 2 * tx);
	ty = ty * ty * (3 - 2 * ty);
	float top = lattice(seedx, seedy, cx, cy) * (1 - tx) + lattice(seedx, seedy, cx + 1, cy) * tx;
	float bottom = lattice(seedx, seedy, cx, cy + 1) * (1 - tx) + lattice(seedx, seedy, cx + 1, cy + 1) * tx;
	return top * (1 - ty) + bottom * ty;
}

static int clamp(float v)
{
	return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_hdrlight_LightHelper_renderPlasma2(JNIEnv *env,
		jclass cls, jobject bitmap, jint seedx, jint seedy, jfloat scalex, jfloat scaley, jint octave, jfloat freq,
		jfloat lacun, jint dithering)
{
	jint width, height;
	jintArray array;
	jint *pixels = getPixels(env, bitmap, &width, &height, &array);
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			// each octave at lacun times the frequency and half the weight of the one before
			float sum = 0, total = 0, weight = 1, f = freq;
			for (int o = 0; o < octave; o++) {
				sum += weight * noise(seedx, seedy, x / scalex * f, y / scaley * f);
				total += weight;
				weight /= 2;
				f *= lacun;
			}
			int v = clamp((total > 0 ? 255 * sum / total : 0) + dither(x, y, dithering));
			pixels[y * width + x] = 0xff000000 | v << 16 | v << 8 | v;
		}
	}
	setPixels(env, bitmap, width, height, array, pixels);
}

// a box blur of the given radius, across and then down; the edges repeat the border pixels
static void boxBlur(jint *pixels, int width, int height, int radius)
{
	jint *line = malloc((width > height ? width : height) * sizeof(jint));
	for (int pass = 0; pass < 2; pass++) {
		int n = pass ? height : width, lines = pass ? width : height;
		int step = pass ? width : 1, stride = pass ? 1 : width;
		for (int l = 0; l < lines; l++) {
			jint *start = pixels + l * stride;
			for (int i = 0; i < n; i++)
				line[i] = start[i * step];
			for (int i = 0; i < n; i++) {
				int r = 0, g = 0, b = 0;
				for (int j = i - radius; j <= i + radius; j++) {
					jint p = line[j < 0 ? 0 : j >= n ? n - 1 : j];
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				int count = 2 * radius + 1;
				start[i * step] = 0xff000000 | (r / count) << 16 | (g / count) << 8 | b / count;
			}
		}
	}
	free(line);
}

static float luma(const float *c)
{
	return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
}

// moves each channel away from the luma by factor
static void saturate(float *c, float factor)
{
	float l = luma(c);
	for (int k = 0; k < 3; k++)
		c[k] = l + (c[k] - l) * factor;
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_hdrlight_LightHelper_applyAdjustment(JNIEnv *env,
		jclass cls, jobject bitmap, jintArray compositeCurve, jintArray redCurve, jintArray greenCurve,
		jintArray blueCurve, jint preBlurType, jint preBlurSize, jint dithering, jfloat sat, jfloat con, jfloat vib,
		jfloat exp, jfloat gamma, jint overlayAlpha, jfloat vignette, jfloat highlights, jfloat shadows,
		jint overLeft, jint overTop, jint overRight, jint overBottom, jfloat overlayOpacity)
{
	jint width, height;
	jintArray array;
	jint *pixels = getPixels(env, bitmap, &width, &height, &array);
	// the overlay takes its pixels from the picture as it came in
	jint *copy = malloc(width * height * sizeof(jint));
	memcpy(copy, pixels, width * height * sizeof(jint));
	if (preBlurType != 0)
		boxBlur(pixels, width, height, preBlurSize);

	jint *composite = (*env)->GetIntArrayElements(env, compositeCurve, NULL);
	jint *curves[3] = {(*env)->GetIntArrayElements(env, redCurve, NULL),
			(*env)->GetIntArrayElements(env, greenCurve, NULL), (*env)->GetIntArrayElements(env, blueCurve, NULL)};
	float gain = powf(2, exp), mix = overlayAlpha / 255.0f * overlayOpacity;
	float cx = width / 2.0f, cy = height / 2.0f;
	int left = overLeft < 0 ? 0 : overLeft, top = overTop < 0 ? 0 : overTop;
	int right = overRight > width ? width : overRight, bottom = overBottom > height ? height : overBottom;

	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			jint p = pixels[y * width + x];
			float c[3];
			for (int k = 0; k < 3; k++) {
				c[k] = curves[k][composite[(p >> (16 - 8 * k)) & 0xff]] * gain;
				c[k] = (c[k] - 128) * (1 + con) + 128;
			}
			saturate(c, 1 + sat);
			float high = fmaxf(c[0], fmaxf(c[1], c[2])), low = fminf(c[0], fminf(c[1], c[2]));
			saturate(c, 1 + vib * (1 - fminf(1, fmaxf(0, (high - low) / 255))));
			for (int k = 0; k < 3; k++)
				c[k] = 255 * powf(clamp(c[k]) / 255.0f, 1 / gamma);

			float l = luma(c);
			float dx = (x + 0.5f - cx) / cx, dy = (y + 0.5f - cy) / cy;
			float dark = 1 - vignette * (dx * dx + dy * dy) / 2;
			int inside = x >= left && x < right && y >= top && y < bottom;
			jint q = inside ? copy[(y - overTop) * width + x - overLeft] : 0;
			for (int k = 0; k < 3; k++) {
				c[k] += l > 128 ? highlights * (l - 128) : shadows * (128 - l);
				c[k] *= dark;
				if (inside)
					c[k] = c[k] * (1 - mix) + ((q >> (16 - 8 * k)) & 0xff) * mix;
				c[k] += dither(x, y, dithering);
			}
			pixels[y * width + x] = 0xff000000 | clamp(c[0]) << 16 | clamp(c[1]) << 8 | clamp(c[2]);
		}
	}

	(*env)->ReleaseIntArrayElements(env, compositeCurve, composite, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, redCurve, curves[0], JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, greenCurve, curves[1], JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, blueCurve, curves[2], JNI_ABORT);
	free(copy);
	setPixels(env, bitmap, width, height, array, pixels);
}
