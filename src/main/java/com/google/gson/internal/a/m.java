/*
 * Wraps a delegate adapter that was built for a declared type. Reading always goes straight to the
 * delegate. When writing, getRuntimeTypeIfMoreSpecific picks the type to use, and write may switch
 * to Gson's adapter for the value's runtime class. If that lookup yields only a reflective adapter
 * while the delegate is not reflective, the delegate is kept, so a custom adapter for the declared
 * type is never displaced by reflection.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps a delegate adapter and, when writing, prefers the adapter for the
 * value's runtime type where that type is more specific.
 */
final class m<T> extends TypeAdapter<T> {

  private final Type type;
  private final Gson context;
  private final TypeAdapter<T> delegate;

  m(
      Gson context, TypeAdapter<T> delegate, Type type) {
    this.context = context;
    this.delegate = delegate;
    this.type = type;
  }

  @Override public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }

  @Override public void write(JsonWriter out, T value) throws IOException {
    // Order of preference for choosing type adapters
    // First preference: a type adapter registered for the runtime type
    // Second preference: a type adapter registered for the declaration type
    // Third preference: reflective type adapter for the runtime type
    // Fourth preference: reflective type adapter for the declaration type

    Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
    TypeAdapter chosen = delegate;
    // This is a reference comparison. A null value, or a declared type that is neither a Class nor
    // a TypeVariable (such as a ParameterizedType), returns the same object, and the delegate is
    // used.
    if (runtimeType != type) {
      chosen = context.getAdapter(TypeToken.get(runtimeType));
      if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter
          && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        chosen = delegate;
      }
    }

    chosen.write(out, value);
  }

  /**
   * Returns the runtime type to use when adapting {@code value} of
   * {@code declaredType}.
   */
  private Type getRuntimeTypeIfMoreSpecific(Type declaredType, Object value) {
    // Null has no runtime class, so the declared type is kept and the delegate writes the null.
    if (value == null) {
      return declaredType;
    }

    // Seatbelt: if the declaredType is Object, we should use the runtime type
    // instead.
    if (declaredType == Object.class ||
        declaredType instanceof TypeVariable ||
        declaredType instanceof Class) {
      // Any Class or TypeVariable declaration yields the value's own class. For example, a field
      // declared Number that holds an Integer yields Integer.class.
      return value.getClass();
    }

    return declaredType;
  }
}
