package com.melsatra.clientj.relocation.client.utils;

/**
 * Turns an ASCII-compatible encoded domain name back into its Unicode form.
 */
public interface Idn {

    /**
     * Converts an ASCII Compatible Encoding domain name to its Unicode form.
     *
     * @param name ASCII (only) name to translate
     * @return Unicode form of the provided name
     */
    public String toUnicode(String name);
}
