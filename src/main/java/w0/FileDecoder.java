package w0;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;

import com.bumptech.glide.load.engine.Resource;

/**
 * Accepts every File source: handles always returns true, and decode wraps the file in FileResource without using
 * width, height or options.
 */
public class FileDecoder implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new FileResource(source);
    }

    @Override
    public boolean handles(File file, Options options) {
        // Any File passes, even a missing one, since decode never reads it.
        return true;
    }
}
