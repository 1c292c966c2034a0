package d;

import java.io.Closeable;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import d.a.c_2;

public abstract class ac implements Closeable {

  @Nullable public abstract u a();

  /** Returns the number of bytes in this body. */
  public abstract long b();

  /** Returns the source of this body. */
  public abstract e.e_2 c();

  /**
   * Returns the body as a string decoded with the charset of its content type, falling back
   * to the default charset when there is none.
   */
  public final String d() {
    e.e_2 source = c();
    try {
      // The whole source is read and always closed afterwards, so the body can be read only once
      // through d().
      return source.a(c_2.a(source, e()));
    } finally {
      c_2.a(source);
    }
  }

  public static ac a(@Nullable u contentType, long contentLength, e.e_2 source) {
    // Only source is checked. contentLength is returned as given.
    if (source == null) throw new NullPointerException("source == null");
    return new ac() {
      @Override @Nullable public u a() {
        return contentType;
      }

      @Override public long b() {
        return contentLength;
      }

      @Override public e.e_2 c() {
        return source;
      }
    };
  }

  public static ac a(@Nullable u contentType, byte[] content) {
    // The reported length is content.length.
    e.c_2 buffer = new e.c_2().b(content);
    return a(contentType, content.length, buffer);
  }

  private Charset e() {
    u contentType = a();
    // With no content type, c_2.e_4 is used. Otherwise it is passed to contentType.a as the
    // fallback.
    return contentType != null ? contentType.a(c_2.e_4) : c_2.e_4;
  }

  @Override public void close() {
    // This closes the same source that c() hands out.
    c_2.a(c());
  }
}
