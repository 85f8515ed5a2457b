/*
 * Native Pack/UnPack of the protocol structs in com.welvaRen.network.protocol.
 *
 * One generic codec serves every struct: it walks the public fields the struct's class declares,
 * in declaration order (static, transient and synthetic ones are left out), and encodes each one
 * big-endian:
 *   byte, boolean            1 byte
 *   short, char              2 bytes
 *   int, float (IEEE bits)   4 bytes
 *   long, double (IEEE bits) 8 bytes
 *   String                   uint16 length + UTF-8 bytes; null is length 0 and unpacks as ""
 *   array                    int32 count + the elements; null is count 0
 *   other object (a struct)  its own fields, inline; null is packed as a fresh struct
 * UnPack fills the object's fields, makes nested structs that are null with their no-arg
 * constructor, and makes new arrays. It returns 0 on success, non-zero on a short or malformed
 * buffer; bytes after the last field are ignored.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define AJ_OK 0
#define AJ_ERR_SHORT 1		/* buffer ends before the last field */
#define AJ_ERR_FORMAT 2		/* a count or length that cannot be right */
#define AJ_ERR_JNI 3		/* allocation failed or Java threw */
#define AJ_ERR_NULL 4		/* no buffer */
#define AJ_ERR_DEPTH 5		/* structs nested too deep */

#define AJ_MAX_DEPTH 32
#define AJ_MAX_COUNT (16 * 1024 * 1024)

#define ACC_PUBLIC 0x0001
#define ACC_STATIC 0x0008
#define ACC_TRANSIENT 0x0080
#define ACC_SYNTHETIC 0x1000

enum {
	K_BYTE, K_BOOL, K_CHAR, K_SHORT, K_INT, K_FLOAT, K_LONG, K_DOUBLE,
	K_STRING, K_ARRAY, K_STRUCT
};

static jclass g_classClass, g_stringClass;
static jmethodID g_getDeclaredFields, g_classGetName, g_getComponentType;
static jmethodID g_fieldGetType, g_fieldGetModifiers;
static jmethodID g_stringGetBytes, g_stringInit;
static jobject g_utf8;

typedef struct {
	unsigned char *data;
	size_t len, cap;
	int err;
} wbuf;

typedef struct {
	const unsigned char *data;
	size_t len, pos;
	int err;
} rbuf;

/* ---------- buffers ---------- */

static void w_bytes(wbuf *w, const void *src, size_t n)
{
	if (w->err)
		return;
	if (w->len + n > w->cap) {
		size_t cap = w->cap ? w->cap : 256;
		while (cap < w->len + n)
			cap *= 2;
		unsigned char *p = realloc(w->data, cap);
		if (!p) {
			w->err = AJ_ERR_JNI;
			return;
		}
		w->data = p;
		w->cap = cap;
	}
	if (n)
		memcpy(w->data + w->len, src, n);
	w->len += n;
}

static void w_uint(wbuf *w, uint64_t v, int size)
{
	unsigned char b[8];
	for (int i = 0; i < size; i++)
		b[i] = (unsigned char)(v >> (8 * (size - 1 - i)));
	w_bytes(w, b, size);
}

static const unsigned char *r_take(rbuf *r, size_t n)
{
	if (r->err)
		return NULL;
	if (n > r->len - r->pos) {
		r->err = AJ_ERR_SHORT;
		return NULL;
	}
	const unsigned char *p = r->data + r->pos;
	r->pos += n;
	return p;
}

static uint64_t r_uint(rbuf *r, int size)
{
	const unsigned char *p = r_take(r, size);
	uint64_t v = 0;
	if (!p)
		return 0;
	for (int i = 0; i < size; i++)
		v = (v << 8) | p[i];
	return v;
}

/* ---------- reflection helpers ---------- */

static int jni_failed(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

static int kind_of(JNIEnv *env, jclass type)
{
	jstring jname = (jstring)(*env)->CallObjectMethod(env, type, g_classGetName);
	if (jni_failed(env) || !jname)
		return -1;
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	int kind = K_STRUCT;
	if (!name) {
		jni_failed(env);
		(*env)->DeleteLocalRef(env, jname);
		return -1;
	}
	if (name[0] == '[')
		kind = K_ARRAY;
	else if (!strcmp(name, "java.lang.String"))
		kind = K_STRING;
	else if (!strcmp(name, "byte"))
		kind = K_BYTE;
	else if (!strcmp(name, "boolean"))
		kind = K_BOOL;
	else if (!strcmp(name, "char"))
		kind = K_CHAR;
	else if (!strcmp(name, "short"))
		kind = K_SHORT;
	else if (!strcmp(name, "int"))
		kind = K_INT;
	else if (!strcmp(name, "float"))
		kind = K_FLOAT;
	else if (!strcmp(name, "long"))
		kind = K_LONG;
	else if (!strcmp(name, "double"))
		kind = K_DOUBLE;
	else if (!strcmp(name, "void"))
		kind = -1;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	(*env)->DeleteLocalRef(env, jname);
	return kind;
}

static int prim_size(int kind)
{
	switch (kind) {
	case K_BYTE: case K_BOOL: return 1;
	case K_CHAR: case K_SHORT: return 2;
	case K_INT: case K_FLOAT: return 4;
	case K_LONG: case K_DOUBLE: return 8;
	}
	return 0;
}

static jobject new_struct(JNIEnv *env, jclass cls)
{
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	if (jni_failed(env) || !ctor)
		return NULL;
	jobject obj = (*env)->NewObject(env, cls, ctor);
	if (jni_failed(env))
		return NULL;
	return obj;
}

/* Calls fn for each packed field of cls: its jfieldID, kind and type class (a local ref the
 * callee may use; freed afterwards). Stops at the first error. */
typedef int (*field_fn)(JNIEnv *env, void *buf, jobject obj, jfieldID fid, int kind, jclass type, int depth);

static int each_field(JNIEnv *env, jclass cls, void *buf, jobject obj, int depth, field_fn fn)
{
	jobjectArray fields = (jobjectArray)(*env)->CallObjectMethod(env, cls, g_getDeclaredFields);
	if (jni_failed(env) || !fields)
		return AJ_ERR_JNI;
	jsize n = (*env)->GetArrayLength(env, fields);
	int err = AJ_OK;
	for (jsize i = 0; i < n && !err; i++) {
		if ((*env)->PushLocalFrame(env, 16) < 0) {
			jni_failed(env);
			err = AJ_ERR_JNI;
			break;
		}
		jobject field = (*env)->GetObjectArrayElement(env, fields, i);
		jint mods = 0;
		if (!jni_failed(env) && field)
			mods = (*env)->CallIntMethod(env, field, g_fieldGetModifiers);
		if (jni_failed(env) || !field) {
			err = AJ_ERR_JNI;
		} else if ((mods & ACC_PUBLIC) && !(mods & (ACC_STATIC | ACC_TRANSIENT | ACC_SYNTHETIC))) {
			jclass type = (jclass)(*env)->CallObjectMethod(env, field, g_fieldGetType);
			jfieldID fid = jni_failed(env) ? NULL : (*env)->FromReflectedField(env, field);
			int kind = type && fid ? kind_of(env, type) : -1;
			if (jni_failed(env) || !fid || kind < 0)
				err = AJ_ERR_JNI;
			else
				err = fn(env, buf, obj, fid, kind, type, depth);
		}
		(*env)->PopLocalFrame(env, NULL);
	}
	(*env)->DeleteLocalRef(env, fields);
	return err;
}

/* Primitive arrays go through a native copy: get_prims/set_prims move the whole array,
 * prim_bits/set_prim_bits read or write element i of that copy as raw bits. */
static void get_prims(JNIEnv *env, int kind, jarray arr, jsize n, void *tmp)
{
	switch (kind) {
	case K_BYTE: (*env)->GetByteArrayRegion(env, arr, 0, n, tmp); break;
	case K_BOOL: (*env)->GetBooleanArrayRegion(env, arr, 0, n, tmp); break;
	case K_CHAR: (*env)->GetCharArrayRegion(env, arr, 0, n, tmp); break;
	case K_SHORT: (*env)->GetShortArrayRegion(env, arr, 0, n, tmp); break;
	case K_INT: (*env)->GetIntArrayRegion(env, arr, 0, n, tmp); break;
	case K_FLOAT: (*env)->GetFloatArrayRegion(env, arr, 0, n, tmp); break;
	case K_LONG: (*env)->GetLongArrayRegion(env, arr, 0, n, tmp); break;
	case K_DOUBLE: (*env)->GetDoubleArrayRegion(env, arr, 0, n, tmp); break;
	}
}

static void set_prims(JNIEnv *env, int kind, jarray arr, jsize n, const void *tmp)
{
	switch (kind) {
	case K_BYTE: (*env)->SetByteArrayRegion(env, arr, 0, n, tmp); break;
	case K_BOOL: (*env)->SetBooleanArrayRegion(env, arr, 0, n, tmp); break;
	case K_CHAR: (*env)->SetCharArrayRegion(env, arr, 0, n, tmp); break;
	case K_SHORT: (*env)->SetShortArrayRegion(env, arr, 0, n, tmp); break;
	case K_INT: (*env)->SetIntArrayRegion(env, arr, 0, n, tmp); break;
	case K_FLOAT: (*env)->SetFloatArrayRegion(env, arr, 0, n, tmp); break;
	case K_LONG: (*env)->SetLongArrayRegion(env, arr, 0, n, tmp); break;
	case K_DOUBLE: (*env)->SetDoubleArrayRegion(env, arr, 0, n, tmp); break;
	}
}

static jarray new_prims(JNIEnv *env, int kind, jsize n)
{
	switch (kind) {
	case K_BYTE: return (*env)->NewByteArray(env, n);
	case K_BOOL: return (*env)->NewBooleanArray(env, n);
	case K_CHAR: return (*env)->NewCharArray(env, n);
	case K_SHORT: return (*env)->NewShortArray(env, n);
	case K_INT: return (*env)->NewIntArray(env, n);
	case K_FLOAT: return (*env)->NewFloatArray(env, n);
	case K_LONG: return (*env)->NewLongArray(env, n);
	case K_DOUBLE: return (*env)->NewDoubleArray(env, n);
	}
	return NULL;
}

static uint64_t prim_bits(int kind, const void *tmp, jsize i)
{
	uint32_t u32;
	uint64_t u64;
	switch (kind) {
	case K_BYTE: return (uint8_t)((const jbyte *)tmp)[i];
	case K_BOOL: return ((const jboolean *)tmp)[i] ? 1 : 0;
	case K_CHAR: return ((const jchar *)tmp)[i];
	case K_SHORT: return (uint16_t)((const jshort *)tmp)[i];
	case K_INT: return (uint32_t)((const jint *)tmp)[i];
	case K_FLOAT: memcpy(&u32, (const jfloat *)tmp + i, 4); return u32;
	case K_LONG: return (uint64_t)((const jlong *)tmp)[i];
	case K_DOUBLE: memcpy(&u64, (const jdouble *)tmp + i, 8); return u64;
	}
	return 0;
}

static void set_prim_bits(int kind, void *tmp, uint32_t i, uint64_t v)
{
	uint32_t u32 = (uint32_t)v;
	switch (kind) {
	case K_BYTE: ((jbyte *)tmp)[i] = (jbyte)v; break;
	case K_BOOL: ((jboolean *)tmp)[i] = v ? JNI_TRUE : JNI_FALSE; break;
	case K_CHAR: ((jchar *)tmp)[i] = (jchar)v; break;
	case K_SHORT: ((jshort *)tmp)[i] = (jshort)v; break;
	case K_INT: ((jint *)tmp)[i] = (jint)u32; break;
	case K_FLOAT: memcpy((jfloat *)tmp + i, &u32, 4); break;
	case K_LONG: ((jlong *)tmp)[i] = (jlong)v; break;
	case K_DOUBLE: memcpy((jdouble *)tmp + i, &v, 8); break;
	}
}

/* ---------- pack ---------- */

static void pack_value(JNIEnv *env, wbuf *w, int kind, jclass type, jobject val, int depth);

static int pack_field(JNIEnv *env, void *buf, jobject obj, jfieldID fid, int kind, jclass type, int depth)
{
	wbuf *w = (wbuf *)buf;
	union { jfloat f; uint32_t u; } fu;
	union { jdouble d; uint64_t u; } du;
	switch (kind) {
	case K_BYTE: w_uint(w, (uint8_t)(*env)->GetByteField(env, obj, fid), 1); break;
	case K_BOOL: w_uint(w, (*env)->GetBooleanField(env, obj, fid) ? 1 : 0, 1); break;
	case K_CHAR: w_uint(w, (uint16_t)(*env)->GetCharField(env, obj, fid), 2); break;
	case K_SHORT: w_uint(w, (uint16_t)(*env)->GetShortField(env, obj, fid), 2); break;
	case K_INT: w_uint(w, (uint32_t)(*env)->GetIntField(env, obj, fid), 4); break;
	case K_FLOAT: fu.f = (*env)->GetFloatField(env, obj, fid); w_uint(w, fu.u, 4); break;
	case K_LONG: w_uint(w, (uint64_t)(*env)->GetLongField(env, obj, fid), 8); break;
	case K_DOUBLE: du.d = (*env)->GetDoubleField(env, obj, fid); w_uint(w, du.u, 8); break;
	default: {
		jobject val = (*env)->GetObjectField(env, obj, fid);
		pack_value(env, w, kind, type, val, depth);
		if (val)
			(*env)->DeleteLocalRef(env, val);
	}
	}
	return w->err;
}

static void pack_struct(JNIEnv *env, wbuf *w, jclass cls, jobject obj, int depth)
{
	if (depth > AJ_MAX_DEPTH) {
		w->err = AJ_ERR_DEPTH;
		return;
	}
	jobject fresh = NULL;
	if (!obj) {
		obj = fresh = new_struct(env, cls);
		if (!obj) {
			w->err = AJ_ERR_JNI;
			return;
		}
	}
	int err = each_field(env, cls, w, obj, depth, pack_field);
	if (err && !w->err)
		w->err = err;
	if (fresh)
		(*env)->DeleteLocalRef(env, fresh);
}

static void pack_string(JNIEnv *env, wbuf *w, jstring s)
{
	if (!s) {
		w_uint(w, 0, 2);
		return;
	}
	jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, g_stringGetBytes, g_utf8);
	if (jni_failed(env) || !bytes) {
		w->err = AJ_ERR_JNI;
		return;
	}
	jsize n = (*env)->GetArrayLength(env, bytes);
	jbyte *p = (*env)->GetByteArrayElements(env, bytes, NULL);
	if (!p) {
		jni_failed(env);
		w->err = AJ_ERR_JNI;
	} else {
		/* Longer strings are cut at a character boundary below 64 KB. */
		if (n > 0xFFFF) {
			n = 0xFFFF;
			while (n > 0 && (((unsigned char)p[n]) & 0xC0) == 0x80)
				n--;
		}
		w_uint(w, (uint32_t)n, 2);
		w_bytes(w, p, n);
		(*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
	}
	(*env)->DeleteLocalRef(env, bytes);
}

static void pack_array(JNIEnv *env, wbuf *w, jclass type, jarray arr, int depth)
{
	jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
	w_uint(w, (uint32_t)n, 4);
	if (!n || w->err)
		return;
	jclass comp = (jclass)(*env)->CallObjectMethod(env, type, g_getComponentType);
	int kind = !jni_failed(env) && comp ? kind_of(env, comp) : -1;
	if (jni_failed(env) || kind < 0) {
		w->err = AJ_ERR_JNI;
		return;
	}
	int size = prim_size(kind);
	if (size) {
		unsigned char *tmp = malloc((size_t)n * 8);
		if (!tmp) {
			w->err = AJ_ERR_JNI;
		} else {
			get_prims(env, kind, arr, n, tmp);
			for (jsize i = 0; i < n; i++)
				w_uint(w, prim_bits(kind, tmp, i), size);
			free(tmp);
		}
	} else {
		for (jsize i = 0; i < n && !w->err; i++) {
			jobject el = (*env)->GetObjectArrayElement(env, (jobjectArray)arr, i);
			pack_value(env, w, kind, comp, el, depth + 1);
			if (el)
				(*env)->DeleteLocalRef(env, el);
		}
	}
	(*env)->DeleteLocalRef(env, comp);
}

static void pack_value(JNIEnv *env, wbuf *w, int kind, jclass type, jobject val, int depth)
{
	if (w->err)
		return;
	if (depth > AJ_MAX_DEPTH) {
		w->err = AJ_ERR_DEPTH;
		return;
	}
	switch (kind) {
	case K_STRING: pack_string(env, w, (jstring)val); break;
	case K_ARRAY: pack_array(env, w, type, (jarray)val, depth); break;
	case K_STRUCT: pack_struct(env, w, type, val, depth); break;
	default: w->err = AJ_ERR_JNI;
	}
}

/* ---------- unpack ---------- */

static jobject unpack_value(JNIEnv *env, rbuf *r, int kind, jclass type, jobject cur, int depth);

static int unpack_field(JNIEnv *env, void *buf, jobject obj, jfieldID fid, int kind, jclass type, int depth)
{
	rbuf *r = (rbuf *)buf;
	union { jfloat f; uint32_t u; } fu;
	union { jdouble d; uint64_t u; } du;
	int size = prim_size(kind);
	if (size) {
		uint64_t v = r_uint(r, size);
		if (r->err)
			return r->err;
		switch (kind) {
		case K_BYTE: (*env)->SetByteField(env, obj, fid, (jbyte)v); break;
		case K_BOOL: (*env)->SetBooleanField(env, obj, fid, v ? JNI_TRUE : JNI_FALSE); break;
		case K_CHAR: (*env)->SetCharField(env, obj, fid, (jchar)v); break;
		case K_SHORT: (*env)->SetShortField(env, obj, fid, (jshort)v); break;
		case K_INT: (*env)->SetIntField(env, obj, fid, (jint)(uint32_t)v); break;
		case K_FLOAT: fu.u = (uint32_t)v; (*env)->SetFloatField(env, obj, fid, fu.f); break;
		case K_LONG: (*env)->SetLongField(env, obj, fid, (jlong)v); break;
		case K_DOUBLE: du.u = v; (*env)->SetDoubleField(env, obj, fid, du.d); break;
		}
		return AJ_OK;
	}
	jobject cur = kind == K_STRUCT ? (*env)->GetObjectField(env, obj, fid) : NULL;
	jobject val = unpack_value(env, r, kind, type, cur, depth);
	if (!r->err)
		(*env)->SetObjectField(env, obj, fid, val);
	return r->err;
}

static jobject unpack_string(JNIEnv *env, rbuf *r)
{
	size_t n = (size_t)r_uint(r, 2);
	const unsigned char *p = r_take(r, n);
	if (!p)
		return NULL;
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize)n);
	if (jni_failed(env) || !bytes) {
		r->err = AJ_ERR_JNI;
		return NULL;
	}
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize)n, (const jbyte *)p);
	jobject s = (*env)->NewObject(env, g_stringClass, g_stringInit, bytes, g_utf8);
	(*env)->DeleteLocalRef(env, bytes);
	if (jni_failed(env) || !s) {
		r->err = AJ_ERR_JNI;
		return NULL;
	}
	return s;
}

static jobject unpack_array(JNIEnv *env, rbuf *r, jclass type, int depth)
{
	uint32_t n = (uint32_t)r_uint(r, 4);
	if (r->err)
		return NULL;
	jclass comp = (jclass)(*env)->CallObjectMethod(env, type, g_getComponentType);
	int kind = !jni_failed(env) && comp ? kind_of(env, comp) : -1;
	if (jni_failed(env) || kind < 0) {
		r->err = AJ_ERR_JNI;
		return NULL;
	}
	int size = prim_size(kind);
	/* Each element takes at least one byte (two for strings, four for arrays). */
	size_t least = size ? size : (kind == K_STRING ? 2 : (kind == K_ARRAY ? 4 : 1));
	if (n > AJ_MAX_COUNT || (size_t)n * least > r->len - r->pos) {
		r->err = n > AJ_MAX_COUNT ? AJ_ERR_FORMAT : AJ_ERR_SHORT;
		(*env)->DeleteLocalRef(env, comp);
		return NULL;
	}
	jarray arr = NULL;
	if (size) {
		unsigned char *tmp = malloc((size_t)n * 8 + 8);
		arr = tmp ? new_prims(env, kind, n) : NULL;
		if (jni_failed(env) || !arr) {
			r->err = AJ_ERR_JNI;
		} else {
			for (uint32_t i = 0; i < n; i++)
				set_prim_bits(kind, tmp, i, r_uint(r, size));
			set_prims(env, kind, arr, n, tmp);
		}
		free(tmp);
	} else {
		arr = (*env)->NewObjectArray(env, n, comp, NULL);
		if (jni_failed(env) || !arr) {
			r->err = AJ_ERR_JNI;
		} else {
			for (uint32_t i = 0; i < n && !r->err; i++) {
				jobject el = unpack_value(env, r, kind, comp, NULL, depth + 1);
				if (!r->err) {
					(*env)->SetObjectArrayElement(env, (jobjectArray)arr, i, el);
					if (jni_failed(env))
						r->err = AJ_ERR_JNI;
				}
				if (el)
					(*env)->DeleteLocalRef(env, el);
			}
		}
	}
	(*env)->DeleteLocalRef(env, comp);
	return r->err ? NULL : arr;
}

static jobject unpack_value(JNIEnv *env, rbuf *r, int kind, jclass type, jobject cur, int depth)
{
	if (r->err)
		return NULL;
	if (depth > AJ_MAX_DEPTH) {
		r->err = AJ_ERR_DEPTH;
		return NULL;
	}
	switch (kind) {
	case K_STRING:
		return unpack_string(env, r);
	case K_ARRAY:
		return unpack_array(env, r, type, depth);
	case K_STRUCT: {
		jobject obj = cur ? cur : new_struct(env, type);
		if (!obj) {
			r->err = AJ_ERR_JNI;
			return NULL;
		}
		int err = each_field(env, type, r, obj, depth + 1, unpack_field);
		if (err && !r->err)
			r->err = err;
		return obj;
	}
	}
	r->err = AJ_ERR_JNI;
	return NULL;
}

/* ---------- entry points ---------- */

static jbyteArray aj_pack(JNIEnv *env, jobject thiz)
{
	wbuf w = { NULL, 0, 0, AJ_OK };
	jclass cls = (*env)->GetObjectClass(env, thiz);
	pack_struct(env, &w, cls, thiz, 0);
	(*env)->DeleteLocalRef(env, cls);
	jbyteArray result = NULL;
	if (!w.err) {
		result = (*env)->NewByteArray(env, (jsize)w.len);
		if (jni_failed(env))
			result = NULL;
		else if (result && w.len)
			(*env)->SetByteArrayRegion(env, result, 0, (jsize)w.len, (const jbyte *)w.data);
	}
	free(w.data);
	return result;
}

static jint aj_unpack(JNIEnv *env, jobject thiz, jbyteArray buffer)
{
	if (!buffer)
		return AJ_ERR_NULL;
	jsize n = (*env)->GetArrayLength(env, buffer);
	jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
	if (!data) {
		jni_failed(env);
		return AJ_ERR_JNI;
	}
	rbuf r = { (const unsigned char *)data, (size_t)n, 0, AJ_OK };
	jclass cls = (*env)->GetObjectClass(env, thiz);
	int err = each_field(env, cls, &r, thiz, 0, unpack_field);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
	jni_failed(env);
	return r.err ? r.err : err;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	(void)reserved;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	jclass fieldClass = (*env)->FindClass(env, "java/lang/reflect/Field");
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jclass charsets = (*env)->FindClass(env, "java/nio/charset/StandardCharsets");
	if (!classClass || !fieldClass || !stringClass || !charsets)
		return JNI_ERR;
	g_classClass = (*env)->NewGlobalRef(env, classClass);
	g_stringClass = (*env)->NewGlobalRef(env, stringClass);
	g_getDeclaredFields = (*env)->GetMethodID(env, classClass, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
	g_classGetName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
	g_getComponentType = (*env)->GetMethodID(env, classClass, "getComponentType", "()Ljava/lang/Class;");
	g_fieldGetType = (*env)->GetMethodID(env, fieldClass, "getType", "()Ljava/lang/Class;");
	g_fieldGetModifiers = (*env)->GetMethodID(env, fieldClass, "getModifiers", "()I");
	g_stringGetBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/nio/charset/Charset;)[B");
	g_stringInit = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/nio/charset/Charset;)V");
	jfieldID utf8 = (*env)->GetStaticFieldID(env, charsets, "UTF_8", "Ljava/nio/charset/Charset;");
	if (!g_getDeclaredFields || !g_classGetName || !g_getComponentType || !g_fieldGetType
			|| !g_fieldGetModifiers || !g_stringGetBytes || !g_stringInit || !utf8)
		return JNI_ERR;
	g_utf8 = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, charsets, utf8));
	return JNI_VERSION_1_6;
}

/* Every protocol class with native Pack/UnPack (TLogInfo packs itself in Java). */
#define AJ_PROTOCOL_CLASSES(X) \
	X(TBaseGameInfo) X(TCSADOrderInfo) X(TCSADReq) X(TCSADRes) X(TCSAppInfo) \
	X(TCSMoreAppGetVerReq) X(TCSMoreAppGetVerRes) X(TCSMoreAppPkg) X(TCSMoreAppPkgBody) \
	X(TCSMoreAppPkgHead) X(TCSMoreAppReq) X(TCSMoreAppRes) X(TCSMoreAppResponseHead) \
	X(TCrsSvcReqLoginArea) X(TCrsSvcResLoginArea) X(TCrsSvcResponseHead) \
	X(TIGamePlusGetBatchUserReq) X(TIGamePlusGetBatchUserRes) X(TIGamePlusGetGameFriendReq) \
	X(TIGamePlusGetGameFriendRes) X(TIGamePlusGetGameLinksReq) X(TIGamePlusGetGameLinksRes) \
	X(TIGamePlusGetUserIdentityReq) X(TIGamePlusGetUserIdentityRes) X(TIGamePlusTipsInfo) \
	X(TIGamePlusUserInfo) X(TIGamePlusUserLast) X(TIGamePlusUserReq) \
	X(TIgamePlusAddHonorEventReq) X(TIgamePlusAddHonorEventRes) X(TIgamePlusAddTwitterAtteReq) \
	X(TIgamePlusAddTwitterAtteRes) X(TIgamePlusAppInfo) X(TIgamePlusGetAllAppReq) \
	X(TIgamePlusGetAllAppRes) X(TIgamePlusGetAppInfoReq) X(TIgamePlusGetAppInfoRes) \
	X(TIgamePlusGetCfgReq) X(TIgamePlusGetCfgRes) X(TIgamePlusGetFriendRankReq) \
	X(TIgamePlusGetFriendRankRes) X(TIgamePlusGetHRFReq) X(TIgamePlusGetHRFRes) \
	X(TIgamePlusGetHonorEventReq) X(TIgamePlusGetHonorEventRes) X(TIgamePlusGetHonorValueReq) \
	X(TIgamePlusGetProfileReq) X(TIgamePlusGetProfileRes) X(TIgamePlusGetRankCfgReq) \
	X(TIgamePlusGetRankCfgRes) X(TIgamePlusGetRankReq) X(TIgamePlusGetRankRes) \
	X(TIgamePlusGetTagReq) X(TIgamePlusGetTagRes) X(TIgamePlusGetTipsReq) X(TIgamePlusGetTipsRes) \
	X(TIgamePlusGetTopTotalRankReq) X(TIgamePlusGetTopTotalRankRes) X(TIgamePlusGetTotalRankReq) \
	X(TIgamePlusGetTotalRankRes) X(TIgamePlusGetTwitterStatusReq) X(TIgamePlusGetTwitterStatusRes) \
	X(TIgamePlusRankCfg) X(TIgamePlusRankInfo) X(TIgamePlusRankValue) X(TIgamePlusSendTipsReq) \
	X(TIgamePlusSendTipsRes) X(TIgamePlusSendTwitterReq) X(TIgamePlusSendTwitterRes) \
	X(TIgamePlusSetRankReq) X(TIgamePlusSetRankRes) X(TIgamePlusTipsPara) \
	X(TIgamePlusUploadPicReq) X(TIgamePlusUploadPicRes) X(TIgamePlusWithdrawComfirmReq) \
	X(TIgamePlusWithdrawComfirmRes)

#define AJ_EXPORT(name) \
	JNIEXPORT jbyteArray JNICALL Java_com_welvaRen_network_protocol_##name##_Pack(JNIEnv *env, jobject thiz) \
	{ return aj_pack(env, thiz); } \
	JNIEXPORT jint JNICALL Java_com_welvaRen_network_protocol_##name##_UnPack(JNIEnv *env, jobject thiz, jbyteArray buffer) \
	{ return aj_unpack(env, thiz, buffer); }

AJ_PROTOCOL_CLASSES(AJ_EXPORT)
