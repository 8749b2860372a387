/*
 * Adapts a non-null byte array to Glide's Resource interface. Its size is the array length, and
 * get returns the same array instance on every call.
 */
package buffer;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayWrapper implements Resource<byte[]> {
    private final byte[] bytes;

    @Override
    public int getSize() {
        return this.bytes.length;
    }

    /**
     * Recycling does nothing, so get keeps returning the same array afterwards.
     */
    @Override
    public void recycle() {
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }
}
