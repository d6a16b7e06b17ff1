/*
 * Streams a file through MessageDigest in 8 KB chunks and formats the 16-byte digest as 32 hex
 * digits.
 */
package ru.sytalin.cccp2061.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's content as 32 lower-case hex digits; a missing or unreadable file throws.
 */
public final class MD5Checksum
{
    public static String getMD5Checksum(String filename) throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream input = new FileInputStream(filename);
        try
        {
            byte[] buffer = new byte[8192];
            int read;
            // The loop ends when read returns -1 at the end of the file.
            while ((read = input.read(buffer)) > 0)
            {
                digest.update(buffer, 0, read);
            }
        } finally
        {
            input.close();
        }

        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest())
        {
            // %02x keeps a leading zero and prints a negative byte unsigned, so 0x0a gives "0a"
            // and -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
