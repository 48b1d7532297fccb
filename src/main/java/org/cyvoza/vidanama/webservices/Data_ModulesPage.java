/*
 * Groups a Module, its Module_Options and a list of Module_data_modules_page entries for one page
 * of modules; all three start null and are set independently, with no order required.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class Data_ModulesPage {

    /**
     * The getter hands back the stored list itself, so a caller that adds or removes entries
     * changes this object's contents.
     */
    private List<Module_data_modules_page> module_data;
    private Module module;
    private Module_Options module_options;

    public List<Module_data_modules_page> getModule_data() {
        return module_data;
    }

    public void setModule_data(List<Module_data_modules_page> module_data) {
        this.module_data = module_data;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public Module_Options getModule_options() {
        return module_options;
    }

    public void setModule_options(Module_Options module_options) {
        this.module_options = module_options;
    }
}
