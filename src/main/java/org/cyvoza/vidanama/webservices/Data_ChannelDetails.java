/*
 * Pairs a Module with a Module_data_channel_detail payload; both fields start null, and the
 * accessors store and return the same references without copying them.
 */
package org.cyvoza.vidanama.webservices;

public class Data_ChannelDetails {

    private Module module;
    private Module_data_channel_detail module_data;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public Module_data_channel_detail getModule_data() {
        return module_data;
    }

    public void setModule_data(Module_data_channel_detail module_data) {
        this.module_data = module_data;
    }
}
