/*
 * Carries a list of Data_GetLastest items with a numrows count; the count reads 0 and the list
 * null until their setters run.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class GetLatest {

    private int numrows;
    private List<Data_GetLastest> items;

    public int getNumrows() {
        return numrows;
    }

    public void setNumrows(int numrows) {
        this.numrows = numrows;
    }

    public List<Data_GetLastest> getItems() {
        return items;
    }

    public void setItems(List<Data_GetLastest> items) {
        this.items = items;
    }
}
