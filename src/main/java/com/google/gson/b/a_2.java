package com.google.gson.b;

import com.google.gson.a.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type, either from the type argument of an anonymous subclass or from the
 * type passed to one of the static factories.
 */
public class a_2<T> {
  /**
   * The captured type, its raw class and its hash are fixed at construction and never change
   * afterwards.
   */
  final Type b_3;
  final Class<? super T> a;
  final int c;

  @SuppressWarnings("unchecked")
  protected a_2() {
    Type superclass = getClass().getGenericSuperclass();
    // A raw superclass means the subclass was declared without a type argument, so there is no
    // type to capture.
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    ParameterizedType parameterized = (ParameterizedType) superclass;
    this.b_3 = b.a(parameterized.getActualTypeArguments()[0]);
    this.a = (Class<? super T>) b.b(b_3);
    // The hash is computed once here, and hashCode only returns it.
    this.c = b_3.hashCode();
  }

  @SuppressWarnings("unchecked")
  private a_2(Type type) {
    this.b_3 = b.a(com.google.gson.a.a_2.a(type));
    this.a = (Class<? super T>) b.b(this.b_3);
    this.c = this.b_3.hashCode();
  }

  public final Class<? super T> a() {
    return a;
  }

  public final Type b() {
    return b_3;
  }

  @Override public final int hashCode() {
    return c;
  }

  @Override public final boolean equals(Object o) {
    return o instanceof a_2 && b.a(b_3, ((a_2) o).b_3);
  }

  @Override public final String toString() {
    return b.c(b_3);
  }

  public static a_2<?> a(Type type) {
    return new a_2<>(type);
  }

  public static <T> a_2<T> a(Class<T> type) {
    return new a_2<T>(type);
  }
}
