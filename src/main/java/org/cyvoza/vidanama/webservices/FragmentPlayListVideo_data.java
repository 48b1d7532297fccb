/*
 * Carries a list of FragmentPlayListVideo_data_items together with a separate numrows count, each
 * set independently through plain accessors.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class FragmentPlayListVideo_data {

    /**
     * Nothing here ties numrows to items.size(); it reads 0 until set, even when items holds
     * entries.
     */
    private int numrows;
    private List<FragmentPlayListVideo_data_items> items;

    public int getNumrows() {
        return numrows;
    }

    public void setNumrows(int numrows) {
        this.numrows = numrows;
    }

    public List<FragmentPlayListVideo_data_items> getItems() {
        return items;
    }

    public void setItems(List<FragmentPlayListVideo_data_items> items) {
        this.items = items;
    }
}
