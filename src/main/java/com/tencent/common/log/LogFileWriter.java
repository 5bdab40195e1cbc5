/*
 * A UTF-8 character writer over a file stream, so log text does not depend on the platform's
 * default charset.
 */
package com.tencent.common.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes text to a log file in UTF-8, appending when asked.
 */
public class LogFileWriter extends OutputStreamWriter {
    /**
     * Opens the file at once: append false truncates it, and a path that can't be opened throws
     * FileNotFoundException.
     */
    public LogFileWriter(File file, boolean append) throws FileNotFoundException {
        super(new FileOutputStream(file, append), StandardCharsets.UTF_8);
    }
}
