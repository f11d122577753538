/*
 * Build tool: writes the persisted data format's configuration (the bytes that
 * PersistentData.nativeGetConfigInfo returns) to the file given, so that the build can write
 * data assets with it.
 */
#include <stdio.h>
#include "ralrelin.h"

int main(int argc, char **argv) {
    unsigned char info[1024];
    const size_t n = rl_config_info(info, sizeof(info));
    FILE *out = argc > 1 ? fopen(argv[1], "wb") : NULL;
    if (out == NULL || fwrite(info, 1, n, out) != n)
        return 1;
    return fclose(out) == 0 ? 0 : 1;
}
