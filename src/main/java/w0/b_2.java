package w0;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

/**
 * Hands the File straight to Glide's SimpleResource and adds no behaviour of its own.
 */
public class b_2 extends SimpleResource<File> {

    public b_2(File data) {
        super(data);
    }

}
