package com.ucweb.master.query;

import com.ucweb.base.annotation.DoNotObfuscateF;

public final class QueryResult {

    // Field names are kept as they are for the JSON mapping.
    @DoNotObfuscateF
    private int a;
    @DoNotObfuscateF
    private String b;

    public final boolean isSuccess() {
        return a == 1;
    }

    public final String getMessage() {
        return b;
    }

}
