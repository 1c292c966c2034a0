package d;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

public abstract class ResponseBody implements Closeable {

  @Nullable public abstract MediaType contentType();

  /** Returns the number of bytes in this body. */
  public abstract long contentLength();

  /** Returns the source of this body. */
  public abstract BufferedSource source();

  /**
   * Returns the body as a string decoded with the charset of its content type, falling back
   * to the default charset when there is none.
   */
  public final String string() throws IOException {
    BufferedSource source = source();
    try {
      // The whole source is read and always closed afterwards, so the body can be read only once
      // through string().
      return source.readString(Util.bomAwareCharset(source, charset()));
    } finally {
      Util.closeQuietly(source);
    }
  }

  public static ResponseBody create(
      @Nullable MediaType contentType, long contentLength, BufferedSource source) {
    // Only source is checked. contentLength is returned as given.
    if (source == null) throw new NullPointerException("source == null");
    return new ResponseBody() {
      @Override @Nullable public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        return contentLength;
      }

      @Override public BufferedSource source() {
        return source;
      }
    };
  }

  public static ResponseBody create(@Nullable MediaType contentType, byte[] content) {
    // The reported length is content.length.
    Buffer buffer = new Buffer().write(content);
    return create(contentType, content.length, buffer);
  }

  private Charset charset() {
    MediaType contentType = contentType();
    // With no content type, UTF-8 is used. Otherwise it is passed to contentType.charset as the
    // fallback.
    return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
  }

  @Override public void close() {
    // This closes the same source that source() hands out.
    Util.closeQuietly(source());
  }
}
