package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * A ".panel" response: the status code (200 on success, -1 when offline) and the modules in
 * server order.
 */
public class ModulesPage {
    private int code;
    private List<Data_ModulesPage> data;

    public int getCode() {
        return code;
    }

    public List<Data_ModulesPage> getData() {
        return data;
    }
}
