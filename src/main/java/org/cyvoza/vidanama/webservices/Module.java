package org.cyvoza.vidanama.webservices;

/**
 * Header of one server module: its id (numeric for search modules), title, model (Contents,
 * Channels, Channel, Search) and layout, which picks the component that renders it.
 */
public class Module {
    private String id;
    private String title;
    private String model;
    private String layout;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getModel() {
        return model;
    }

    public String getLayout() {
        return layout;
    }
}
