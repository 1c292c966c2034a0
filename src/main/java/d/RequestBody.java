package d;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class RequestBody {
  /** Returns the content type of this body. */
  @Nullable public abstract MediaType contentType();

  /**
   * Returns the number of bytes that will be written to {@code sink},
   * or -1 if that count is unknown.
   */
  public long contentLength() throws IOException {
    return -1;
  }

  /** Writes the content of this body to {@code sink}. */
  public abstract void writeTo(BufferedSink sink) throws IOException;

  /**
   * Returns a new body that transmits {@code content}. If {@code contentType} is non-null
   * and lacks a charset, this will use UTF-8.
   */
  public static RequestBody create(@Nullable MediaType contentType, String content) {
    Charset charset = Util.UTF_8;
    // With a null contentType, UTF-8 is used and the body carries no type.
    if (contentType != null) {
      charset = contentType.charset();
      // The type has no charset, so the body is encoded with UTF-8 and "; charset=utf-8" is
      // appended to the type.
      if (charset == null) {
        charset = Util.UTF_8;
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    // A null content throws NullPointerException here.
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  /** Returns a new body that transmits {@code content}. */
  public static RequestBody create(
      @Nullable MediaType contentType, byte[] content) {
    return create(contentType, content, 0, content.length);
  }

  /** Returns a new body that transmits {@code byteCount} bytes of {@code content}. */
  public static RequestBody create(final @Nullable MediaType contentType,
      final byte[] content, final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    // The array is captured, not copied. Changing it before the write changes what is sent.
    return new RequestBody() {
      @Override @Nullable public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        return byteCount;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }

  /** Returns a new body that transmits the content of {@code file}. */
  public static RequestBody create(final @Nullable MediaType contentType, final File file) {
    // A null file is rejected, with the message "content == null".
    if (file == null) throw new NullPointerException("content == null");

    return new RequestBody() {
      @Override @Nullable public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // The file length is read on each call, so it can differ from what a later write sends if
        // the file changes.
        return file.length();
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
          source = Okio.source(file);
          sink.writeAll(source);
        } finally {
          // The source is closed even when the write fails.
          Util.closeQuietly(source);
        }
      }
    };
  }
}
