/*
 * Wraps an HTTP entity so that its content is decompressed only when the body really starts with
 * the gzip signature, and otherwise returned unchanged. The first two bytes are read and pushed
 * back, and all streams opened are closed in consumeContent.
 */
package com.ixsalor.zyobd.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {

	InputStream originalStream;
	PushbackInputStream pushbackStream;
	GZIPInputStream gzipStream;

	public GzipDecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	public final InputStream getContent() throws IOException {
		originalStream = wrappedEntity.getContent();
		// Pushback capacity of 2 lets both sniffed bytes be returned to the stream unread.
		pushbackStream = new PushbackInputStream(originalStream, 2);
		final PushbackInputStream stream = pushbackStream;
		if (stream != null) {
			// 读取前两个字节判断是否为gzip数据，然后放回流中
			final byte signature[] = new byte[2];
			int readCount = stream.read(signature);
			if (readCount > 0) {
				stream.unread(signature, 0, readCount);
			}
			boolean isGzip = false;
			if (readCount == 2) {
				// Bytes are combined little-endian: 0x1f then 0x8b gives 0x1f | 0x8b00 = 0x8b1f,
				// the gzip magic; with fewer than two bytes the body is returned as plain.
				int magic = signature[0] & 0xFF | 0xFF00 & signature[1] << 8;
			    isGzip = (GZIPInputStream.GZIP_MAGIC == magic); 
			} 
		    if (!isGzip) {
			     return pushbackStream;
		    }
		    gzipStream = new GZIPInputStream(pushbackStream);
		    return gzipStream;
		} 
		
		return pushbackStream;
		
	}

	@Override
	public final long getContentLength() {
		// Reports the wrapped entity's length, not the length of the decompressed data.
		return wrappedEntity != null ? wrappedEntity.getContentLength() : 0l;
	}

	@Override
	public final void consumeContent() throws IOException {
		// Each stream is closed in its own try, so a failure on one still lets the others close.
		try {
			if (originalStream != null) {
				originalStream.close();
			}
		} catch (IOException e) {
			Log.w("AsyncHttpClient", "Cannot close input stream", e);
		}
		try {
			if (pushbackStream != null) {
				pushbackStream.close();
			}
		} catch (IOException e) {
			Log.w("AsyncHttpClient", "Cannot close input stream", e);
		}
		try {
			if (gzipStream != null) {
				gzipStream.close();
			}
		} catch (IOException e) {
			Log.w("AsyncHttpClient", "Cannot close input stream", e);
		}
		super.consumeContent();
	}
}
