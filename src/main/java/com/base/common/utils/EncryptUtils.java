package com.base.common.utils;

/**
 * The app keeps some of its strings (download addresses) encoded in its code. This project decodes none of them and
 * has no decoder: decrypt returns its argument unchanged, so an encoded address stays unusable as it is.
 */
public final class EncryptUtils {
    public static String decrypt(String encoded) {
        return encoded;
    }
}
