package com.google.gson.c;

import com.google.gson.a.a.f;
import com.google.gson.a.h;

final class a$1
    extends h {

  @Override public final void a(a_2 reader) {
    if (reader instanceof f) {
      ((f) reader).o();
    } else {
      // Turn the pending name token into the matching value token.
      int p = reader.i;
      // A zero state is filled in by the access call before it is mapped.
      if (p == 0) {
        p = a_2.access$200(reader);
      }
      // Each name state maps to its value counterpart. Any other state is not a name and is
      // rejected.
      if (p == 13) {
        reader.i = 9;
      } else if (p == 12) {
        reader.i = 8;
      } else if (p == 14) {
        reader.i = 10;
      } else {
        throw new IllegalStateException("Expected a name but was " + reader.f()
            + "  at line " + a_2.access$300(reader) + " column " + reader.u() + " path " + reader.q());
      }
    }
  }
}
