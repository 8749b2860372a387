/*
 * Lets Glide reread a ByteBuffer from its start. rewindAndGet sets the position back to zero,
 * leaves the limit alone and returns the same buffer, and the nested factory wraps each buffer it
 * is given.
 */
package buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferWrapper implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    @Override
    public void cleanup() {
    }

    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) this.buffer).position(0);
        return this.buffer;
    }

    public static class ByteBufferFactory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferWrapper(data);
        }
    }

    public ByteBufferWrapper(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
