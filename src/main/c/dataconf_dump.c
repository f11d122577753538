/*
 * Build tool: prints the persisted data format's configuration (the bytes that
 * PersistentData.nativeGetConfigInfo returns) so that the build can write data assets with it.
 */
#include <stdio.h>
#include "ralrelin.h"

int main(void) {
    unsigned char info[1024];
    const size_t n = rl_config_info(info, sizeof(info));
    return fwrite(info, 1, n, stdout) == n ? 0 : 1;
}
