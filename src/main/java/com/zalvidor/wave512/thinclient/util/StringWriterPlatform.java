/*
 * Extends StringWriter without adding or overriding anything, so it behaves identically.
 */
package com.zalvidor.wave512.thinclient.util;

import java.io.StringWriter;

public class StringWriterPlatform extends StringWriter {

}
