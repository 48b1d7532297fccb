/*
 * Holds one string code set at construction and read through getCode; no setter changes it later.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ACTION_SMS_RECEIVED implements Serializable
{
    private String code;

    public ACTION_SMS_RECEIVED(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
