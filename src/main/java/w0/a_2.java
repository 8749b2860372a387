package w0;

import i0.j_2;
import i0.k_2;

import java.io.File;

import l0.c_2;

/**
 * Accepts every File source: d always returns true, and c wraps the file in b_2 without using
 * width, height or options.
 */
public class a_2 implements k_2 {
    @Override
    public boolean a(Object source, j_2 options) {
        return d((File) source, options);
    }

    @Override
    public c_2 b(Object source, int width, int height, j_2 options) {
        return c((File) source, width, height, options);
    }

    public c_2 c(File source, int width, int height, j_2 options) {
        return new b_2(source);
    }

    public boolean d(File file, j_2 options) {
        return true;
    }
}
