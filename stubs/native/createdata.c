/*
 * Stand-in for the printer SDK's native library "createdata" (System.loadLibrary in
 * com.obvovan.ptouch.sdk.PrintData and PrinterModel): the native methods those classes declare.
 * A page travels as one grey byte per pixel, row after row (byteFileWrite, or the PDF renderer's
 * makeImage), becomes a one-bit bitmap (rows of (width + 7) / 8 bytes, most significant bit
 * first, 1 = black), then raster rows after the command header the Java side built.
 * The raster calls set PrinterModel.writeSize to the length of the data they return.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* PrintData.byteFileWrite: ARGB pixels as grey bytes (transparent is white) to filepath. */
JNIEXPORT jboolean JNICALL Java_com_obvovan_ptouch_sdk_PrintData_byteFileWrite(JNIEnv *env,
		jclass cls, jintArray pixels, jint length, jstring filepath, jboolean append)
{
	const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
	FILE *f = fopen(path, append ? "ab" : "wb");
	(*env)->ReleaseStringUTFChars(env, filepath, path);
	if (f == NULL)
		return JNI_FALSE;
	jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
	unsigned char *grey = malloc(length > 0 ? length : 1);
	for (jint i = 0; i < length; i++) {
		unsigned int p = (unsigned int) px[i], a = p >> 24;
		unsigned int y = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
		grey[i] = (unsigned char) (255 - (255 - y) * a / 255);
	}
	(*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
	size_t written = fwrite(grey, 1, length, f);
	free(grey);
	return fclose(f) == 0 && written == (size_t) length ? JNI_TRUE : JNI_FALSE;
}

/*
 * PrintData.makeOneBitBitmap(path, srcW, srcH, dither, -, landscape, scale, outW, outH, -):
 * scales the srcW x srcH grey file to outW x outH, turns it a quarter clockwise in landscape
 * (outH wide, outW high) and makes it one bit: dither 0 threshold, 1 ordered pattern, 2 error
 * diffusion. Returns null when the file cannot be read.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrintData_makeOneBitBitmap(JNIEnv *env,
		jclass cls, jstring filepath, jint srcW, jint srcH, jint dither, jint unused1,
		jboolean landscape, jdouble scale, jint outW, jint outH, jint unused2)
{
	static const int bayer[4][4] = { { 0, 8, 2, 10 }, { 12, 4, 14, 6 }, { 3, 11, 1, 9 }, { 15, 7, 13, 5 } };
	if (srcW <= 0 || srcH <= 0 || outW <= 0 || outH <= 0)
		return NULL;
	const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
	FILE *f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, filepath, path);
	if (f == NULL)
		return NULL;
	size_t n = (size_t) srcW * srcH;
	unsigned char *src = malloc(n);
	size_t got = fread(src, 1, n, f);
	fclose(f);
	if (got != n) {
		free(src);
		return NULL;
	}
	int w = landscape ? outH : outW, h = landscape ? outW : outH, stride = (w + 7) / 8;
	int *grey = malloc(sizeof(int) * w * h);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int sx = landscape ? y : x, sy = landscape ? outH - 1 - x : y;
			grey[y * w + x] = src[(long) sy * srcH / outH * srcW + (long) sx * srcW / outW];
		}
	free(src);
	jsize size = stride * h;
	unsigned char *bits = calloc(size > 0 ? size : 1, 1);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int v = grey[y * w + x], black;
			if (dither == 1) {
				black = v < bayer[y & 3][x & 3] * 16 + 8;
			} else {
				black = v < 128;
				if (dither == 2) {
					int err = v - (black ? 0 : 255);
					if (x + 1 < w)
						grey[y * w + x + 1] += err * 7 / 16;
					if (y + 1 < h) {
						if (x > 0)
							grey[(y + 1) * w + x - 1] += err * 3 / 16;
						grey[(y + 1) * w + x] += err * 5 / 16;
						if (x + 1 < w)
							grey[(y + 1) * w + x + 1] += err / 16;
					}
				}
			}
			if (black)
				bits[y * stride + x / 8] |= 0x80 >> (x & 7);
		}
	free(grey);
	jbyteArray result = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) bits);
	free(bits);
	return result;
}

/* Copies image row y (0 = first) into a line of lineBytes, starting at bit offset left. */
static void putRow(unsigned char *line, int lineBytes, const unsigned char *mono, int w, int y, int left)
{
	int stride = (w + 7) / 8;
	memset(line, 0, lineBytes);
	for (int x = 0; x < w; x++) {
		int to = left + x;
		if (to >= 0 && to < lineBytes * 8 && (mono[y * stride + x / 8] & (0x80 >> (x & 7))))
			line[to / 8] |= 0x80 >> (to & 7);
	}
}

static jbyteArray finish(JNIEnv *env, jclass cls, unsigned char *out, jsize len)
{
	jbyteArray result = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) out);
	free(out);
	jfieldID field = (*env)->GetStaticFieldID(env, cls, "writeSize", "I");
	if (field != NULL)
		(*env)->SetStaticIntField(env, cls, field, len);
	return result;
}

/*
 * PrinterModel.oneBitBitmapToRaster(mono, w, h, headPins, areaLength, top, left, header,
 * headerLength, -): the header, then top blank rows and the h image rows, each headPins dots
 * wide with the image from dot left: a blank row as 'Z', any other as 'g', its length in two
 * bytes (low first) and the row; last the print command 0x1A.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrinterModel_oneBitBitmapToRaster(JNIEnv *env,
		jclass cls, jbyteArray monoBits, jint w, jint h, jint headPins, jint areaLength, jint top,
		jint left, jbyteArray header, jint headerLength, jint unused)
{
	int lineBytes = (headPins + 7) / 8, rows = top + h;
	if (lineBytes <= 0 || top < 0 || (*env)->GetArrayLength(env, monoBits) < (w + 7) / 8 * h)
		return NULL;
	unsigned char *out = malloc(headerLength + (size_t) rows * (lineBytes + 3) + 1);
	unsigned char *line = malloc(lineBytes + 1);
	jbyte *mono = (*env)->GetByteArrayElements(env, monoBits, NULL);
	(*env)->GetByteArrayRegion(env, header, 0, headerLength, (jbyte *) out);
	jsize len = headerLength;
	for (int r = 0; r < rows; r++) {
		if (r < top) {
			out[len++] = 'Z';
			continue;
		}
		putRow(line, lineBytes, (unsigned char *) mono, w, r - top, left);
		out[len++] = 'g';
		out[len++] = (unsigned char) lineBytes;
		out[len++] = (unsigned char) (lineBytes >> 8);
		memcpy(out + len, line, lineBytes);
		len += lineBytes;
	}
	out[len++] = 0x1A;
	(*env)->ReleaseByteArrayElements(env, monoBits, mono, JNI_ABORT);
	free(line);
	return finish(env, cls, out, len);
}

/*
 * PrinterModel.oneBitBitmapToRasterPj(mono, w, h, paperWidth, paperLength, top, left, -, mode9,
 * command, commandLength, lineMaxM9, startPosM9): the command header, then top blank rows and
 * the h image rows, each 'W' with its length in two bytes (low first) and the row; a row is
 * paperWidth dots with the image from dot left, in mode 9 lineMaxM9 bytes with the image
 * startPosM9 bytes further. Last a form feed 0x0C ends the page.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrinterModel_oneBitBitmapToRasterPj(JNIEnv *env,
		jclass cls, jbyteArray monoBits, jint w, jint h, jint paperWidth, jint paperLength, jint top,
		jint left, jboolean pj600, jboolean mode9, jbyteArray command, jint commandLength,
		jint lineMaxM9, jint startPosM9)
{
	int lineBytes = mode9 ? lineMaxM9 : (paperWidth + 7) / 8, rows = top + h;
	if (lineBytes <= 0 || top < 0 || (*env)->GetArrayLength(env, monoBits) < (w + 7) / 8 * h)
		return NULL;
	if (mode9)
		left += startPosM9 * 8;
	unsigned char *out = malloc(commandLength + (size_t) rows * (lineBytes + 3) + 1);
	unsigned char *line = malloc(lineBytes);
	jbyte *mono = (*env)->GetByteArrayElements(env, monoBits, NULL);
	(*env)->GetByteArrayRegion(env, command, 0, commandLength, (jbyte *) out);
	jsize len = commandLength;
	for (int r = 0; r < rows; r++) {
		if (r < top)
			memset(line, 0, lineBytes);
		else
			putRow(line, lineBytes, (unsigned char *) mono, w, r - top, left);
		out[len++] = 'W';
		out[len++] = (unsigned char) lineBytes;
		out[len++] = (unsigned char) (lineBytes >> 8);
		memcpy(out + len, line, lineBytes);
		len += lineBytes;
	}
	out[len++] = 0x0C;
	(*env)->ReleaseByteArrayElements(env, monoBits, mono, JNI_ABORT);
	free(line);
	return finish(env, cls, out, len);
}
