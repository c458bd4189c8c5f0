package com.raldeza.letters.Model;

/**
 * Answer of the IP-check service: {"is_valid": true|false}.
 */
public class CheckIP {

    private boolean is_valid;

    public boolean isIs_valid() {
        return is_valid;
    }
}
