/*
 * Bundles a Module with the search results in Module_data_Search and the search-specific
 * Module_Options_Search; each field starts null and is exchanged by reference through its getter
 * and setter.
 */
package org.cyvoza.vidanama.webservices;

public class Data_Search {

    private Module module;
    private Module_data_Search module_data;
    /**
     * Unlike Data_ModulesPage, this holds the search variant of the options type, so the two
     * wrappers are not interchangeable.
     */
    private Module_Options_Search module_options;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public Module_data_Search getModule_data() {
        return module_data;
    }

    public void setModule_data(Module_data_Search module_data) {
        this.module_data = module_data;
    }

    public Module_Options_Search getModule_options() {
        return module_options;
    }

    public void setModule_options(Module_Options_Search module_options) {
        this.module_options = module_options;
    }
}
