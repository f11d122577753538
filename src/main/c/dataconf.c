/*
 * The configuration of the persisted data format, read by KeyedStreamWrappers.load and then
 * StreamWrappers.load: nine strings (in DataOutputStream.writeUTF form), a big-endian u16 key
 * length and the key, then the input and output stream classes wrapped inside the cipher.
 * Files are AES (ECB, PKCS#5 padding) over gzip over the UTF-8 JSON text.
 */
#include <string.h>
#include "ralrelin.h"

static const char *const cipher_names[] = {
    "AES/ECB/PKCS5Padding",        /* cipher transformation */
    "AES",                         /* key algorithm */
    "javax.crypto.Cipher",
    "javax.crypto.CipherInputStream",
    "javax.crypto.CipherOutputStream",
    "javax.crypto.spec.SecretKeySpec",
    "java.security.Key",           /* parameter type of the mode method */
    "init",
    "getInstance",
};

static const unsigned char data_key[16] = {
    0xa7, 0x52, 0x2d, 0x4e, 0x12, 0xc9, 0x0d, 0xd0,
    0x51, 0xde, 0xa6, 0xff, 0xee, 0x29, 0xa7, 0x3e,
};

static const char *const stream_names[] = {
    "java.util.zip.GZIPInputStream",
    "java.util.zip.GZIPOutputStream",
};

static size_t put_bytes(unsigned char *out, size_t cap, size_t at, const void *p, size_t n) {
    if (at + 2 + n <= cap) {
        out[at] = (unsigned char) (n >> 8);
        out[at + 1] = (unsigned char) n;
        memcpy(out + at + 2, p, n);
    }
    return at + 2 + n;
}

size_t rl_config_info(unsigned char *out, size_t cap) {
    size_t at = 0, i;
    for (i = 0; i < sizeof(cipher_names) / sizeof(cipher_names[0]); i++)
        at = put_bytes(out, cap, at, cipher_names[i], strlen(cipher_names[i]));
    at = put_bytes(out, cap, at, data_key, sizeof(data_key));
    for (i = 0; i < sizeof(stream_names) / sizeof(stream_names[0]); i++)
        at = put_bytes(out, cap, at, stream_names[i], strlen(stream_names[i]));
    return at;
}
