package w0;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

/**
 * Hands the File straight to Glide's SimpleResource and adds no behaviour of its own.
 */
public class FileResource extends SimpleResource<File> {

    public FileResource(File data) {
        // Only wraps the reference; nothing here reads or deletes the file.
        super(data);
    }

}
