/*
 * Converts java.sql.Time to and from a JSON string in the 12-hour "hh:mm:ss a" pattern. FACTORY
 * hands a new instance to Gson only when the requested raw type is exactly Time. Each instance
 * owns one SimpleDateFormat that read and write both use, so both methods are synchronized on the
 * instance. JSON null maps to a null Time in both directions.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for java.sql.Time values.
 */
public final class l extends TypeAdapter<Time> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // The exact class comparison means a subclass of Time gets null here, so Gson moves on to
      // its other factories.
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new l() : null;
    }
  };

  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  @Override public synchronized Time read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    try {
      // The pattern has only time-of-day fields, so the date part of the parsed Date comes from
      // the formatter's defaults. Text the pattern rejects raises ParseException, which is
      // rethrown as JsonSyntaxException.
      Date date = format.parse(in.nextString());
      return new Time(date.getTime());
    } catch (ParseException e) {
      throw new JsonSyntaxException(e);
    }
  }

  @Override public synchronized void write(JsonWriter out, Time value) throws IOException {
    out.value(value == null ? null : format.format(value));
  }
}
