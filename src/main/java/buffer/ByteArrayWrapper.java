package buffer;

import g1.i_2;

import l0.c_2;

public class ByteArrayWrapper implements c_2 {
    private final byte[] bytes;

    /**
     * Reports the array length.
     */
    @Override
    public int b() {
        return this.bytes.length;
    }

    @Override
    public void c() {
    }

    @Override
    public Class d() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        // Returns the stored array itself, so caller changes show in later calls.
        return this.bytes;
    }

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = (byte[]) i_2.d(bytes);
    }
}
