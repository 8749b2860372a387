package buffer;

import j0.e_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferWrapper implements e_2 {
    private final ByteBuffer buffer;

    @Override
    public void b() {
    }

    @Override
    public ByteBuffer a() {
        ((Buffer) this.buffer).position(0);
        return this.buffer;
    }

    public static class ByteBufferFactory implements e_2.a_2 {

        @Override
        public Class a() {
            return ByteBuffer.class;
        }

        @Override
        public e_2 b(Object data) {
            return build((ByteBuffer) data);
        }

        public e_2 build(ByteBuffer data) {
            return new ByteBufferWrapper(data);
        }
    }

    public ByteBufferWrapper(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
