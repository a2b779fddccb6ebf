/*
 * Stand-in for the video decoder library libbasicplayer (libbasicplayer_arm7.so / _arm5.so),
 * which can't be had: the JNI functions that com.belroria.videocapture.VideoTrimActivity declares,
 * doing the real decoding with FFmpeg's libavformat, libavcodec and libswscale. renderFrame fills
 * the caller's Bitmap through its Java method setPixels. Built for this machine by the build
 * (pom.xml) and served by the stand-in server at the library's download URLs.
 */
#include <jni.h>
#include <stdint.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

static AVFormatContext *fmt;
static AVCodecContext *dec;
static AVFrame *frame;
static AVPacket *pkt;
static struct SwsContext *sws;
static int stream = -1;
static int64_t curPos = -1; /* milliseconds of the last decoded frame */
static int64_t frameMs = 40;

static void closeAll(void) {
	if (sws) sws_freeContext(sws);
	if (frame) av_frame_free(&frame);
	if (pkt) av_packet_free(&pkt);
	if (dec) avcodec_free_context(&dec);
	if (fmt) avformat_close_input(&fmt);
	sws = NULL;
	stream = -1;
	curPos = -1;
}

#define FN(type, name) JNIEXPORT type JNICALL Java_com_belroria_videocapture_VideoTrimActivity_##name

FN(jint, initBasicPlayer)(JNIEnv *env, jclass c) {
	return 0;
}

FN(jint, openMovie)(JNIEnv *env, jclass c, jstring location) {
	closeAll();
	const char *path = (*env)->GetStringUTFChars(env, location, NULL);
	int err = avformat_open_input(&fmt, path, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, location, path);
	if (err < 0)
		return -1;
	if (avformat_find_stream_info(fmt, NULL) < 0) {
		closeAll();
		return -2;
	}
	const AVCodec *codec = NULL;
	stream = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
	if (stream < 0 || !codec) {
		closeAll();
		return -3;
	}
	dec = avcodec_alloc_context3(codec);
	avcodec_parameters_to_context(dec, fmt->streams[stream]->codecpar);
	if (avcodec_open2(dec, codec, NULL) < 0) {
		closeAll();
		return -4;
	}
	AVRational rate = fmt->streams[stream]->avg_frame_rate;
	frameMs = rate.num > 0 ? (int64_t) (1000 * (int64_t) rate.den / rate.num) : 40;
	if (frameMs <= 0) frameMs = 40;
	frame = av_frame_alloc();
	pkt = av_packet_alloc();
	curPos = -1;
	return 0;
}

FN(jint, getMovieWidth)(JNIEnv *env, jclass c) { return dec ? dec->width : 0; }
FN(jint, getMovieHeight)(JNIEnv *env, jclass c) { return dec ? dec->height : 0; }
FN(jlong, getCurPos)(JNIEnv *env, jclass c) { return curPos; }
FN(jdouble, getDuration)(JNIEnv *env, jclass c) { return fmt ? fmt->duration / (double) AV_TIME_BASE : 0; }
FN(jdouble, getRealDuration)(JNIEnv *env, jclass c) { return fmt ? fmt->duration / (double) AV_TIME_BASE * 1000 : 0; }
FN(jdouble, getFPS)(JNIEnv *env, jclass c) { return fmt && stream >= 0 ? av_q2d(fmt->streams[stream]->avg_frame_rate) : 0; }
FN(jdouble, getTimebase)(JNIEnv *env, jclass c) { return fmt && stream >= 0 ? av_q2d(fmt->streams[stream]->time_base) : 0; }

/* Seeks to the key frame at or before ms; the next rendered frame lies after getCurPos(). */
FN(jint, seekFrames)(JNIEnv *env, jclass c, jlong ms) {
	if (!fmt)
		return -1;
	int64_t ts = av_rescale_q(ms, (AVRational) {1, 1000}, fmt->streams[stream]->time_base);
	int err = av_seek_frame(fmt, stream, ts, AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(dec);
	curPos = -1;
	return err < 0 ? -1 : 0;
}

FN(jint, skipFrames)(JNIEnv *env, jclass c, jlong ms) {
	return Java_com_belroria_videocapture_VideoTrimActivity_seekFrames(env, c, ms);
}

/* Decodes the next frame; 0 when a frame came, -1 at the end. */
static int decodeNext(void) {
	for (;;) {
		int r = avcodec_receive_frame(dec, frame);
		if (r == 0)
			return 0;
		if (r == AVERROR_EOF)
			return -1;
		if (av_read_frame(fmt, pkt) < 0) {
			avcodec_send_packet(dec, NULL);
			continue;
		}
		if (pkt->stream_index == stream)
			avcodec_send_packet(dec, pkt);
		av_packet_unref(pkt);
	}
}

/*
 * Decodes the next frame into the caller's Bitmap (of getMovieWidth x getMovieHeight). The
 * position advances with each call, by the frame rate past the end, so that callers' loops end.
 */
FN(jint, renderFrame)(JNIEnv *env, jclass c, jobject bitmap) {
	if (!dec)
		return -1;
	if (decodeNext() < 0) {
		curPos += frameMs;
		return -1;
	}
	int64_t ts = frame->best_effort_timestamp;
	int64_t ms = ts == AV_NOPTS_VALUE ? curPos + frameMs : av_rescale_q(ts, fmt->streams[stream]->time_base, (AVRational) {1, 1000});
	curPos = ms > curPos ? ms : curPos + 1;
	int w = dec->width, h = dec->height;
	sws = sws_getCachedContext(sws, w, h, frame->format, w, h, AV_PIX_FMT_BGRA, SWS_BILINEAR, NULL, NULL, NULL);
	jintArray pixels = (*env)->NewIntArray(env, w * h);
	jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
	uint8_t *dst[4] = {(uint8_t *) argb, NULL, NULL, NULL};
	int dstStride[4] = {w * 4, 0, 0, 0};
	sws_scale(sws, (const uint8_t * const *) frame->data, frame->linesize, 0, h, dst, dstStride);
	(*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
	jint bw = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	jint bh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, 0, 0, bw < w ? bw : w, bh < h ? bh : h);
	(*env)->DeleteLocalRef(env, pixels);
	return 0;
}

FN(void, closeMovie)(JNIEnv *env, jclass c) { closeAll(); }
FN(void, closeMovie1)(JNIEnv *env, jclass c) { closeAll(); }
FN(void, closeMovie2)(JNIEnv *env, jclass c) { closeAll(); }
FN(void, closeMovie3)(JNIEnv *env, jclass c) { closeAll(); }
FN(void, closeMovie4)(JNIEnv *env, jclass c) { closeAll(); }
FN(void, closeMovie5)(JNIEnv *env, jclass c) { closeAll(); }
