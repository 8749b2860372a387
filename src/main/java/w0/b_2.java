package w0;

import java.io.File;

/**
 * Hands the File straight to s0.a_2 and adds no behaviour of its own.
 */
public class b_2 extends s0.a_2 {

    public b_2(File data) {
        super(data);
    }

}
