package d;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

public abstract class ac implements Closeable {

  @Nullable public abstract MediaType a();

  /** Returns the number of bytes in this body. */
  public abstract long b();

  /** Returns the source of this body. */
  public abstract BufferedSource c();

  /**
   * Returns the body as a string decoded with the charset of its content type, falling back
   * to the default charset when there is none.
   */
  public final String d() throws IOException {
    BufferedSource source = c();
    try {
      // The whole source is read and always closed afterwards, so the body can be read only once
      // through d().
      return source.readString(Util.bomAwareCharset(source, e()));
    } finally {
      Util.closeQuietly(source);
    }
  }

  public static ac a(@Nullable MediaType contentType, long contentLength, BufferedSource source) {
    // Only source is checked. contentLength is returned as given.
    if (source == null) throw new NullPointerException("source == null");
    return new ac() {
      @Override @Nullable public MediaType a() {
        return contentType;
      }

      @Override public long b() {
        return contentLength;
      }

      @Override public BufferedSource c() {
        return source;
      }
    };
  }

  public static ac a(@Nullable MediaType contentType, byte[] content) {
    // The reported length is content.length.
    Buffer buffer = new Buffer().write(content);
    return a(contentType, content.length, buffer);
  }

  private Charset e() {
    MediaType contentType = a();
    // With no content type, UTF-8 is used. Otherwise it is passed to contentType.charset as the
    // fallback.
    return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
  }

  @Override public void close() {
    // This closes the same source that c() hands out.
    Util.closeQuietly(c());
  }
}
